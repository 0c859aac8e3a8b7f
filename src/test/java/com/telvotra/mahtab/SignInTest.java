/*
 * Sign-in tests against the stub backend: a known user signing in again, a code read from an
 * incoming SMS, local and server-side rejection, and the state a fresh registration leaves. The
 * codes are read from the backend with codeSentTo, so no test needs a real phone. deliverPdu
 * builds the raw SMS data that the broadcast test hands to the app's receiver.
 */
package com.telvotra.mahtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import host.Device;

public class SignInTest extends AppTestBase {

    @Test
    public void knownUserSignsInAgainByCodeWithTheNicknameSavedOnTheServer() throws Exception {
        // signUp returns the server's id for the new user, which must come back unchanged after
        // signing in again.
        String userId = signUp("Sara");
        AccountSetting settings = (AccountSetting) launch(AccountSetting.class);
        settings.edtAccountSettingChangeUserName.setText("Sara Jan");
        // The new nickname is sent to the server; the toast confirms the server's answer.
        settings.findViewById(ir.fandoghestan.mahtab.R.id.btnAccountSettingChangeUserName).performClick();
        waitFor(() -> "نام مستعار شما تغییر کرد.".equals(toast()));

        settings.findViewById(ir.fandoghestan.mahtab.R.id.btnAccountSettingUserExit).performClick();
        // Exiting needs the confirmation dialog and leaves userId as an empty string rather than
        // removing it.
        dialog().findViewById(ir.fandoghestan.mahtab.R.id.btnVerifyQuestionOk).performClick();
        assertEquals("", prefs().getString("userId", null));
        Authorization authorization = next(Authorization.class);
        // The same number the earlier sign-up used, rebuilt from the base class's mobiles counter.
        authorization.edtAuthorizationPhoneNumber.setText("0912" + (mobiles - 1));
        authorization.btnAuthorizationReceiveCode.performClick();
        AuthorizationCode code = next(AuthorizationCode.class);
        // Entering the code is enough to submit it; no button is pressed before the splash opens.
        code.edtAuthorizationCode.setText(backend.codeSentTo("0912" + (mobiles - 1)));
        next(SplashActivity.class);
        assertEquals(userId, prefs().getString("userId", null));
        // The nickname after signing in again is the edited one, which shows that the change
        // reached the server.
        assertEquals("Sara Jan", prefs().getString("nickname", null));
    }

    @Test
    public void deliveredSmsWithTheCodeInTwoPartsSignsIn() throws Exception {
        Authorization authorization = (Authorization) launch(Authorization.class);
        authorization.edtAuthorizationPhoneNumber.setText("09127654321");
        authorization.btnAuthorizationReceiveCode.performClick();
        AuthorizationCode code = next(AuthorizationCode.class);

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The greeting and the code arrive as two PDUs of one broadcast, so the receiver has to
        // join both bodies to find the code.
        sms.putExtra("pdus", new Object[]{deliverPdu(Backend.SMS_GREETING), deliverPdu(backend.codeSentTo("09127654321"))});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        SignIn signIn = next(SignIn.class);
        // A matching code moves on to SignIn with the phone number passed as an extra.
        assertEquals("09127654321", signIn.getIntent().getStringExtra("phoneNumber"));
    }

    @Test
    public void invalidNumberSendsNothingAndTheServerRefusesAWrongCode() throws Exception {
        Authorization authorization = (Authorization) launch(Authorization.class);
        // A five-digit number fails the local check: only a toast, and no request reaches the
        // backend.
        authorization.edtAuthorizationPhoneNumber.setText("12345");
        authorization.btnAuthorizationReceiveCode.performClick();
        assertEquals("لطفا شماره را به درستی وارد کنید", toast());
        assertTrue(backend.requests().isEmpty());

        authorization.edtAuthorizationPhoneNumber.setText("09121112233");
        authorization.btnAuthorizationReceiveCode.performClick();
        AuthorizationCode code = next(AuthorizationCode.class);
        // Chooses whichever of the two codes differs from the real one, so the code is always
        // wrong.
        code.edtAuthorizationCode.setText(backend.codeSentTo("09121112233").equals("11111") ? "22222" : "11111");
        waitFor(() -> "کد وارد شده صحیح نیست.".equals(toast()));
        // A refused code empties the field; the two requests are sending the code and checking it,
        // and no activity is started.
        assertEquals("", code.edtAuthorizationCode.getText().toString());
        assertEquals(2, backend.requests().size());
        assertEquals(null, Device.startedActivity());
    }

    @Test
    public void registeredUserStartsWithNoDiamondsAndTheSplashCachesPictures() throws Exception {
        register("09121234567", "Nima");
        Home home = next(Home.class);
        // The diamond count loads asynchronously, so the test waits for any text before comparing
        // it with "0".
        waitFor(() -> home.txtHomeGem.getText().length() > 0);
        assertEquals("0", home.txtHomeGem.getText().toString());
        // The splash downloads the first book cover and the first package image into ImgLoad's
        // cache on the way to Home.
        String cover = backend.catalog().getJSONArray("books").getJSONObject(0).getString("coverImage");
        assertTrue(ImgLoad.cachedFile(cover).exists());
        assertTrue(ImgLoad.cachedFile(backend.catalog().getJSONArray("packages").getJSONObject(0).getString("image")).exists());
    }

    /** An SMS-DELIVER PDU with the text in UCS-2, as a phone receives it. */
    static byte[] deliverPdu(String text) throws Exception {
        // UCS-2 text is written as UTF-16BE bytes, and the last byte of the header holds their
        // length.
        byte[] body = text.getBytes("UTF-16BE");
        byte[] head = {0x00, 0x04, 0x0b, (byte) 0x91, (byte) 0x89, 0x21, 0x43, 0x65, (byte) 0x87, (byte) 0xf9, 0x00, 0x08,
                0x62, 0x21, 0x21, 0x21, 0x21, 0x21, 0x00, (byte) body.length};
        // copyOf extends the header with zeros to the full length, and arraycopy then fills that
        // tail with the text.
        byte[] pdu = java.util.Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        return pdu;
    }
}
