/*
 * Robolectric tests for the real-name form a member without a real name must fill in before buying
 * the drugs of a message. Each test logs in against the local SdkServer, starts a purchase through
 * RxBuy from a bare host activity, and opens the RealUserAct that purchase asks for. The tests
 * then fill the name, ID-card and phone fields and submit. Depending on the input, they check a
 * toast, the inline error line, a stored member followed by the Rx screen, or the under-7 dialog
 * that leads to HomeAct.
 */
package com.galmenix.android.sdk.module.drug.rx;

import static com.galmenix.android.sdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.SdkTestSupport;
import com.galmenix.android.sdk.module.home.HomeAct;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RealUserActTest {
    /**
     * Its first 17 digits encode a birth date of 31 December 1949, so the holder counts as an
     * adult, and its last character is the check character the server accepts.
     */
    private static final String ADULT_ID = "11010519491231002X";
    private SdkServer server;
    private Activity act;

    @Before
    public void login() throws Exception {
        // A fresh server each test, then a token login that must succeed (null means no error),
        // because the purchase below needs a logged-in account.
        server = SdkTestSupport.start();
        assertNull(SdkTestSupport.login("tok-zhang"));
    }

    /** Buys the drugs of message 7 for a member without a real name, as a drug card does: the form opens. */
    private void open(long patientUuid) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RxData data = new RxData();
        data.mMessageId = 7;
        new RxBuy(from).buy(patientUuid, data);
        Intent[] next = new Intent[1];
        // RxBuy starts the form asynchronously, so the main looper is run until the host has a
        // started intent; the intent is captured in the array because a lambda cannot assign a
        // local.
        assertTrue(idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        act = Robolectric.buildActivity(RealUserAct.class, next[0]).setup().get();
    }

    private TextView view(int id) {
        return act.findViewById(id);
    }

    private void submit(String name, String idCard, String phone) {
        ((EditText) view(R.id.name)).setText(name);
        ((EditText) view(R.id.id_card)).setText(idCard);
        ((EditText) view(R.id.phone)).setText(phone);
        view(R.id.submit_btn).performClick();
    }

    /** An 18-digit ID of someone born on 1 January of that year, with its check digit. */
    private static String idBorn(int year) {
        // Precondition: a four-digit year, or the ID is not 17 digits before the check character.
        // Worked example for 2023: the weighted digit sum is 82, and 82 % 11 is 5. Index 5 of
        // "10X98765432" is '7', which gives 110105202301010017.
        String id = "110105" + year + "0101001";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return id + "10X98765432".charAt(sum % 11);
    }

    @Test
    public void emptyFieldsToastAndAShortIdShowsInline() throws Exception {
        // Member 200011 is a member without a real name; its nickname shows at the top of the
        // form.
        open(200011);
        assertEquals("张小明", view(R.id.nick_name).getText().toString());
        submit("", "", "");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        submit("张明", "", "");
        assertEquals("身份证不能为空", ShadowToast.getTextOfLatestToast());
        // An ID only 11 characters long is rejected in the form itself: the inline error line
        // appears and no toast text changes.
        submit("张明", "11010519491", "");
        assertEquals(View.VISIBLE, view(R.id.error_tips).getVisibility());
        assertEquals("患者的身份证号输入有误，请重新输入", view(R.id.error_tips).getText().toString());
        // With a valid name and ID, the phone number is the only field left empty.
        submit("张明", ADULT_ID, "");
        assertEquals("联系人电话不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAdultIsStoredAndGoesOnToTheRx() throws Exception {
        open(200012);
        submit("刘秀英", ADULT_ID, "13800000000");
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null));
        assertEquals(RxAct.class.getName(), next[0].getComponent().getClassName());
        assertEquals(7, ((RxData) next[0].getSerializableExtra("data")).mMessageId);
        // The server's member record now holds the submitted ID, so the form both stored it and
        // went on to RxAct with the same message id.
        JsonObject mother = server.find("members", "uuid", "200012");
        assertEquals(ADULT_ID, mother.get("idCard").getAsString());
        assertEquals(View.GONE, view(R.id.error_tips).getVisibility());
    }

    @Test
    public void aChildGetsTheUnder7DialogThatLeadsBackToMessages() throws Exception {
        open(200011);
        // Someone born three years before the current year is under 7, which brings up the dialog
        // instead of the Rx screen.
        submit("张小明", idBorn(Calendar.getInstance().get(Calendar.YEAR) - 3), "13800000000");
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("未满7周岁"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click posts its work, so the looper is idled before reading which activity was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedIdShowsTheServersMessageInline() throws Exception {
        open(200011);
        // The same first 17 digits as ADULT_ID but a different last character, so the check
        // character cannot match; the server's refusal text shows in the inline error line.
        submit("张明", "110105194912310021", "13800000000");
        assertTrue(idleUntil(() -> view(R.id.error_tips).getVisibility() == View.VISIBLE));
        assertEquals("身份证号码校验失败，请核对后重新输入", view(R.id.error_tips).getText().toString());
    }
}
