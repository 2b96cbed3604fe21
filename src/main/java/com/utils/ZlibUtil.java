/*
 * Converts strings to and from Base64 text of zlib-compressed UTF-8 bytes, so
 * decompress(compress(s)) returns s. Both methods log any failure and return an empty string, and
 * both release the native Deflater or Inflater in finally.
 */
package com.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZlibUtil {

  public static final String TAG = "CatDogZlibUtil";

  /**
   * Zlib 压缩
   *
   * @param input 待压缩的字符串
   * @return 压缩后的字符串（Base64编码的压缩数据）
   */
  public static String compress(String input) {
    // 将字符串转换为字节数组
    byte[] inputBytes = input.getBytes(StandardCharsets.UTF_8);
    // 创建 zlib 压缩器
    Deflater deflater = new Deflater();
    // The default Deflater writes the zlib header and checksum, which the default Inflater in
    // decompress expects.
    deflater.setInput(inputBytes);

    // 标记输入数据结束
    deflater.finish();

    // 创建输出流用于存储压缩后的数据
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(inputBytes.length);

    try {
      // 读取压缩数据并写入到输出流
      byte[] buffer = new byte[1024];
      // finish() above is needed for finished() to become true; output is drained in 1024-byte
      // chunks until then.
      while (!deflater.finished()) {
        int count = deflater.deflate(buffer);
        outputStream.write(buffer, 0, count);
      }

      // 将压缩后的数据转换为 Base64 编码的字符串
      return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    } catch (Exception e) {
      PLog.e(TAG, "compress() error => " + e.toString());
    } finally {
      deflater.end();
      try {
        outputStream.close();
      } catch (IOException e) {
        // Ignore
      }
    }
    
    // Reached only when an exception was caught; the empty result is the failure signal.
    return "";
  }

  /**
   * Zlib 解压缩
   *
   * @param compressed 待解压缩的 Base64 编码的压缩数据字符串
   * @return 解压缩后的原始字符串
   */
  public static String decompress(String compressed) {
    // 将 Base64 编码的字符串转换为字节数组
    byte[] compressedBytes;
    try {
      // Malformed Base64 throws IllegalArgumentException and yields an empty result.
      compressedBytes = Base64.decode(compressed, Base64.DEFAULT);
    } catch (IllegalArgumentException e) {
      PLog.e(TAG, "decompress() error => " + e);
      return "";
    }
    // 创建 zlib 解压器
    Inflater inflater = new Inflater();
    inflater.setInput(compressedBytes);

    // 创建输出流用于存储解压缩后的数据
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(compressedBytes.length);

    try {
      // 读取解压缩数据并写入到输出流
      byte[] buffer = new byte[1024];
      while (!inflater.finished()) {
        int count = inflater.inflate(buffer);
        // 数据不完整时无法继续解压
        if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
          throw new DataFormatException("incomplete zlib data");
        }
        outputStream.write(buffer, 0, count);
      }

      byte[] output = outputStream.toByteArray();
      // Bytes are decoded as UTF-8, matching the encoding used in compress.
      return new String(output, StandardCharsets.UTF_8);
    } catch (Exception e) {
      PLog.e(TAG, "decompress() error => " + e);
    } finally {
      inflater.end();
      try {
        outputStream.close();
      } catch (IOException e) {
        // Ignore
      }
    }

    return "";
  }
}
