package com.velvonex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {

    @Test
    public void gameLoads() throws Exception {
        Page page = Page.open();
        assertTrue(page.await(() -> page.webView.getParent() != null && !page.urls.isEmpty()));
        assertEquals("http://127.0.0.1:18765/games/1001/index.html", page.urls.get(0));
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.mir_wv_h5).getVisibility());
        assertEquals(View.INVISIBLE, page.activity.findViewById(R.id.mir_loading_text).getVisibility());
    }
}
