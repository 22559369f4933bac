package com.norvedex.waxs.bean;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogJsonTest {

    @Test
    public void catalogFromServerKeepsDefaultsForMissingKeys() {
        String json = "{\"code\":10000,\"msg\":\"ok\",\"result\":[{\"chapter_name\":\"One\",\"index\":1,\"isvip\":1},"
                + "{\"chapter_name\":\"Two\"}]}";
        BookCatalogs catalogs = new Gson().fromJson(json, BookCatalogs.class);
        assertEquals(10000, catalogs.code);
        assertEquals(2, catalogs.result.size());
        assertEquals(1, (int) catalogs.result.get(0).isvip);
        BookCatalogs.BookCatalog second = catalogs.result.get(1);
        assertEquals("Two", second.chapter_name);
        assertEquals(0, (int) second.index + second.isvip + second.paymoney);
    }
}
