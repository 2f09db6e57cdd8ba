/*
 * Checks how the app's shared JSON mapper reads an Article, and how merger folds a later, partial
 * answer for the same article into one already loaded. It also checks what the accessors report
 * when content, stat or images are missing, and how ArticleComment splits its image string. Every
 * test builds its articles from literal JSON through read, so no server or screen is involved.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /** An article as the app reads it from a server answer. */
    static Article read(String json) throws Exception {
        // Single quotes are swapped for double quotes so the JSON in the tests needs no escaping.
        // As a result, no test string can hold an apostrophe meant as data.
        return ZhiyueApi.MAPPER.readValue(json.replace('\'', '"'), Article.class);
    }

    @Test
    public void partialRefreshKeepsLoadedPartsAndMergesUserStat() throws Exception {
        Article article = read("{'id':'a1','imageId':'i2','content':{'text':'hi','imageInfos':[{'imageId':'i1'},"
                + "{'imageId':'i2'}]},'stat':{'likeCount':5},'userStat':{'liked':1}}");
        // This refresh carries only userStat. The checks that follow show that content, the main
        // image and stat survive it. They also show that the new commented flag is added beside
        // the old liked flag rather than replacing the whole userStat.
        article.merger(read("{'id':'a1','userStat':{'commented':1}}"));
        assertEquals("i2", article.getMainImageInfo().getImageId());
        assertSame(article.getContent().getImageInfos().get(0), article.getImageInfo("i1"));
        assertFalse(article.isContentEmpty());
        assertEquals(5, article.getLikeCount());
        assertEquals(Integer.valueOf(1), article.getUserStat().liked);
        assertEquals(Integer.valueOf(1), article.getUserStat().commented);

        // A present stat replaces likeCount, taking it from 5 to 6. liked is overwritten from 1 to
        // 0, while commented stays 1 because this answer leaves it out.
        article.merger(read("{'id':'a1','stat':{'likeCount':6},'userStat':{'liked':0}}"));
        assertEquals(6, article.getLikeCount());
        assertEquals(Integer.valueOf(0), article.getUserStat().liked);
        assertEquals(Integer.valueOf(1), article.getUserStat().commented);
    }

    @Test
    public void missingPartsReadAsEmpty() throws Exception {
        Article bare = read("{'id':'a2','imageId':'i1'}");
        assertTrue(bare.isContentEmpty());
        assertEquals(0, bare.getLikeCount());
        assertNull(bare.getMainImageInfo());
        bare.merger(read("{'id':'a2','userStat':{'liked':1}}"));
        assertEquals(Integer.valueOf(1), bare.getUserStat().liked);

        // Text of only whitespace counts as empty, but an image list with no text counts as
        // content.
        assertTrue(read("{'content':{'text':' '}}").isContentEmpty());
        assertFalse(read("{'content':{'imageInfos':[{'imageId':'i1'}]}}").isContentEmpty());
        Article textOnly = read("{'content':{'text':'hi'}}");
        assertFalse(textOnly.isContentEmpty());
        assertNull(textOnly.getImageInfo("i1"));
        // Looking up an image id on an article with no images gives null for both a real id and a
        // null id, with no exception.
        assertNull(textOnly.getImageInfo(null));
    }

    @Test
    public void commentSplitsItsImageIds() {
        assertArrayEquals(new String[]{"a", "b"}, comment("a;b").getImages());
        assertNull(comment(null).getImages());
    }

    static ArticleComment comment(String images) {
        // images is the fourteenth argument and is the only one the test varies; the others are
        // fixed filler.
        return new ArticleComment("c1", "u1", "name", null, null, 0, 0L, 0, 0L, 0, 0, null, "1", images, 0, 0, 0, 0);
    }
}
