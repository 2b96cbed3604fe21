/*
 * Parses a --extra option through JCommander with CommaSeparatedKeyValueConverter bound to it, and
 * checks the map it builds, including how it handles malformed pairs and empty input.
 */
package com.obnenor.erqiwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.meituan.android.walle.utils.CommaSeparatedKeyValueConverter;

import org.junit.Test;

import java.util.Map;

/** CommaSeparatedKeyValueConverter as the converter of a JCommander option. */
public class OptionConverterTest {

    static class Options {
        @Parameter(names = "--extra", converter = CommaSeparatedKeyValueConverter.class)
        Map<String, String> extra;
    }

    private static Map<String, String> parse(String value) {
        Options options = new Options();
        // Builds a parser bound to options; parse fills extra through the converter.
        JCommander.newBuilder().addObject(options).build().parse("--extra", value);
        return options.extra;
    }

    @Test
    public void keyValuePairsBecomeAMap() {
        assertEquals(Map.of("channel", "google", "ver", "2"), parse("channel=google,ver=2"));
    }

    @Test
    public void malformedPairsSkippedLastRepeatWins() {
        // Traced: a=1 is kept. b has no '=', c= has an empty value, =d has an empty key, e=f=g has
        // two '=' signs, and the empty item is skipped: each is dropped. k=v is kept, and a=3
        // overwrites a=1.
        assertEquals(Map.of("a", "3", "k", "v"), parse("a=1,b,c=,=d,e=f=g,,k=v,a=3"));
    }

    @Test
    public void emptyOrNullGivesNull() {
        // Empty and null input both give null rather than an empty map.
        assertNull(new CommaSeparatedKeyValueConverter().convert(""));
        assertNull(new CommaSeparatedKeyValueConverter().convert(null));
    }
}
