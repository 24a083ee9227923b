/*
 * Drives the contact tag picker three times from the same settings intent. Tapping a built-in tag
 * must come back as the activity result under EXTRA_TAG. A tag typed into the add dialog must come
 * back the same way. A fresh instance must then list the added tag, so the addition has to outlive
 * the activity that created it.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.ColleagueFragmentActivityTest;
import com.melvenix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 联系方式的标签：选一个现成的标签，或新加一个，新加的下次还在列表里。 */
@RunWith(RobolectricTestRunner.class)
public class SettingContactTagsActivityTest {

    @Test
    public void pickOrAddALabel() throws Exception {
        Device.prepare();
        SignedIn.write();
        // 设置 -> 标签
        Intent open = ColleagueFragmentActivityTest.fromSetting("标签");
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click. The expected label is read from resources, so the check does not depend on
        // the displayed language.
        SettingContactTagsActivity tags = Robolectric.buildActivity(SettingContactTagsActivity.class, open).setup().get();
        String work = tags.getString(R.string.contact_tag_cysj);
        Ui.click(Ui.text(tags.getWindow().getDecorView(), work));
        assertEquals(work, shadowOf(tags).getResultIntent().getStringExtra(SettingContactTagsActivity.EXTRA_TAG));

        // A new instance is built for the second step because the first one has already set its
        // result; reusing open keeps every step on the same entry path.
        tags = Robolectric.buildActivity(SettingContactTagsActivity.class, open).setup().get();
        tags.findViewById(R.id.rl_add_tag).performClick();
        // getLatestDialog returns the dialog opened by the rl_add_tag click; the shadow's custom
        // view is the text field that receives the new tag name.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("备用手机");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The final copy lets the lambda capture the activity. The result may be set after the
        // button click returns, so the test waits for it before reading the extra.
        final SettingContactTagsActivity adding = tags;
        Ui.waitFor(() -> shadowOf(adding).getResultIntent() != null);
        assertEquals("备用手机", shadowOf(tags).getResultIntent().getStringExtra(SettingContactTagsActivity.EXTRA_TAG));

        // The third instance is only shown, never clicked; finding the typed tag in its views
        // shows that the added tag was stored rather than held by the previous activity.
        tags = Robolectric.buildActivity(SettingContactTagsActivity.class, open).setup().get();
        assertNotNull(Ui.text(tags.getWindow().getDecorView(), "备用手机"));
    }
}
