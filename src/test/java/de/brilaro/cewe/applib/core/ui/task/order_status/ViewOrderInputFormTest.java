/*
 * Checks that ViewOrderInputForm's pull-to-refresh listener switches the refresh indicator off
 * again.
 */
package de.brilaro.cewe.applib.core.ui.task.order_status;

import static org.junit.Assert.assertFalse;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.brilaro.android.core.ui.UIProperties;

@RunWith(RobolectricTestRunner.class)
public class ViewOrderInputFormTest {

    @Test
    public void pullToRefreshStopsItsIndicator() throws Exception {
        // UIProperties are created before the form is constructed.
        UIProperties.create(new UIProperties.Builder(RuntimeEnvironment.getApplication(), ColorStateList.valueOf(Color.BLACK)));
        ViewOrderInputForm form = new ViewOrderInputForm(RuntimeEnvironment.getApplication());
        // a pull shows the indicator, then calls the form's refresh listener
        form.setRefreshing(true);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading the field
        // by reflection lets the test call the listener without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(form)).onRefresh();
        // The indicator must already be off when onRefresh returns.
        assertFalse(form.isRefreshing());
    }
}
