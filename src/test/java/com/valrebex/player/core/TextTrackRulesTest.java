/*
 * Checks the rules that turn ExoPlayer Format lists into TextTrack display names, build a
 * Subtitle's Format and derive names from Metadata. Each test builds its inputs directly and
 * compares them with expected strings; no server is involved.
 */
package com.valrebex.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;
import com.valrebex.player.vhx.model.Metadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules for naming text tracks, describing subtitles and naming a video's parent. */
@RunWith(RobolectricTestRunner.class)
public class TextTrackRulesTest {
    /**
     * Only the id and the language are set; every other field keeps the builder's default.
     */
    private static Format format(String id, String language) {
        return new Format.Builder().setId(id).setLanguage(language).build();
    }

    private static List<String> names(List<TextTrack> tracks) {
        return tracks.stream().map(TextTrack::getDisplayName).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void subtitlesAreNamedByLanguage() {
        List<TextTrack> tracks = TextTrackFactory.INSTANCE.parseSubtitles(
                Arrays.asList(format("1", "fr"), format("2", "Klingon"), format("3", null)));
        // Format lower-cases the language; longer than three letters, it is shown as it is.
        assertEquals(Arrays.asList("French", "klingon", "English"), names(tracks));
        // getFullLanguageCode returns the Format id, "1", rather than its language.
        assertEquals("1", tracks.get(0).getFullLanguageCode());
    }

    @Test
    public void closedCaptionsAreNumberedOnlyWhenThereAreSeveral() {
        assertEquals(Collections.singletonList("CC"), names(TextTrackFactory.INSTANCE.parseCloseCaptions(
                Collections.singletonList(format("1", "en")))));
        // With two tracks, the one without a language is numbered ("CC 1"), while the one with a
        // language shows that language before "[CC]".
        assertEquals(Arrays.asList("CC 1", "de [CC]"), names(TextTrackFactory.INSTANCE.parseCloseCaptions(
                Arrays.asList(format("1", null), format("2", "de")))));
    }

    @Test
    public void subtitleFormatPrefersVttAndIsBuiltOnce() {
        Subtitle vtt = new Subtitle("English", "http://host/en.srt", "http://host/en.vtt");
        // Given both an srt and a vtt URL, the vtt URL becomes the id and the MIME type is WebVTT.
        Format format = vtt.getFormat();
        assertEquals(MimeTypes.TEXT_VTT, format.sampleMimeType);
        assertEquals("http://host/en.vtt", format.id);
        assertEquals("English", format.label);
        vtt.setName("Other");
        // Renaming after the first getFormat does not rebuild the Format; the same cached instance
        // comes back.
        assertSame(format, vtt.getFormat());

        // With no name and no vtt URL, the srt URL is used with the SubRip type, and the label
        // falls back to the language code set afterwards.
        Subtitle srt = new Subtitle(null, "http://host/fr.srt", null);
        srt.setLanguageCode("fr");
        assertEquals(MimeTypes.APPLICATION_SUBRIP, srt.getFormat().sampleMimeType);
        assertEquals("http://host/fr.srt", srt.getFormat().id);
        assertEquals("fr", srt.getFormat().label);
    }

    @Test
    public void metadataNamesTheParentAndContentType() {
        // The second argument is the parent name when present; otherwise the first is used, and
        // the empty constructor gives "".
        assertEquals("Cool down", new Metadata("Yoga", "Cool down", null, "Stretch").getParentName());
        assertEquals("Yoga", new Metadata("Yoga", null, null, "Stretch").getParentName());
        assertEquals("", new Metadata().getParentName());
        // A first argument gives episode, none of the first three gives movie, and the empty
        // constructor gives video.
        assertEquals("episode", new Metadata("Yoga", null, null, "Stretch").getContentType());
        assertEquals("movie", new Metadata(null, null, null, "Stretch").getContentType());
        assertEquals("video", new Metadata().getContentType());
    }
}
