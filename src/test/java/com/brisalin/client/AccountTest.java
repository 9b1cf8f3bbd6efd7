/*
 * Drives the account screens end to end under Robolectric against the local API server that
 * AppTest starts, then checks both what the UI shows and what the server and SharedPreferences
 * hold afterwards. Each test starts an activity, fills fields with type and taps with click, then
 * polls with waitUntil or waitForSnackbar while the main looper and network calls run. Results are
 * confirmed in two ways: storedUser reads back the JSON under user_info, and loginResult makes a
 * fresh login_client call to prove that a password or account reached the server. Tests that need
 * a signed-in user call signIn first, so screens read the fixed USER record.
 */
package com.brisalin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.brisalin.client.activity.ChangePassword;
import com.brisalin.client.activity.Dashboard;
import com.brisalin.client.activity.ForgotPassword;
import com.brisalin.client.activity.LoginActivity;
import com.brisalin.client.activity.ProfileActivity;
import com.brisalin.client.activity.SignUpActivity;
import com.brisalin.client.activity.VerifyOtp;
import com.brisalin.client.adapter.CityAdapter;
import com.brisalin.client.model.Login;
import com.brisalin.client.util.PreferenceUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 8 to 14: signing in and up, the password, the profile and its verification. */
public class AccountTest extends AppTest {

    /**
     * Parses the JSON that the app saves under user_info, so assertions can check single fields
     * such as the name or city_id.
     */
    private static Login storedUser() {
        return new Gson().fromJson(PreferenceUtil.getStringData(RuntimeEnvironment.getApplication(), "user_info"), Login.class);
    }

    /**
     * Asks the server directly whether this phone and password sign in, and returns the success
     * field, "1" or "0" as in Constants. The values go into the query unencoded, so they must be
     * URL-safe.
     */
    private static String loginResult(String phone, String password) throws Exception {
        return api("login_client&cell_number=" + phone + "&password=" + password).get("success").getAsString();
    }

    /**
     * Waits until the city adapter holds 4 entries, because later positions depend on it: position
     * 0 is the disabled placeholder, and selecting 3 yields city_id 3.
     */
    private static Spinner cities(Activity activity) {
        Spinner spinner = activity.findViewById(R.id.spnArea);
        waitUntil(() -> spinner.getAdapter().getCount() == 4);
        return spinner;
    }

    /**
     * Selection listeners run through the main looper, so idling lets the screen register the new
     * city before the next tap.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle(10);
    }

    /** Taps the button and checks that only the given field shows its error. */
    private static void expectError(Activity activity, int button, int field, int message, int... others) {
        click(activity, button);
        // Fails with a NullPointerException rather than an assertion if the expected field shows
        // no error at all, because getError is null there.
        assertEquals(activity.getString(message), ((TextInputLayout) activity.findViewById(field)).getError().toString());
        // Each field listed in others must have no error, which proves that a field passing on a
        // later tap loses the error it showed before.
        for (int other : others) assertNull(((TextInputLayout) activity.findViewById(other)).getError());
    }

    @Test
    public void loginStoresTheUserThenOpensDashboardOrReturnsOk() {
        // Without a from extra, a successful login saves the user and starts Dashboard.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edtMobile, "0821234567");
        type(login, R.id.edtPassword, "secret1");
        click(login, R.id.btnLogin);
        waitUntil(login::isFinishing);
        assertEquals("Thandi Mokoena", storedUser().getFullName());
        assertEquals(Dashboard.class.getName(), nextStarted().getComponent().getClassName());

        // With from=request, the screen returns RESULT_OK to its caller instead of starting
        // anything, so nextStarted is null.
        LoginActivity asked = start(LoginActivity.class, "from", "request");
        type(asked, R.id.edtMobile, "0821234567");
        type(asked, R.id.edtPassword, "secret1");
        click(asked, R.id.btnLogin);
        waitUntil(asked::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(asked).getResultCode());
        assertNull(nextStarted());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersRefusal() {
        // Checks run in order: first the phone, then the password, then the server. The server's
        // own refusal text appears in the snackbar, and the screen stays open.
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnLogin);
        waitForSnackbar(login, login.getString(R.string.err_empty_phone_no));
        type(login, R.id.edtMobile, "0821234567");
        click(login, R.id.btnLogin);
        waitForSnackbar(login, login.getString(R.string.err_empty_password));
        type(login, R.id.edtPassword, "wrong");
        click(login, R.id.btnLogin);
        waitForSnackbar(login, "Invalid mobile number or password");
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookSignsInALinkedAccountAndSendsOthersToSignUp() {
        // The test sets facebook.* system properties before each tap and clears them in finally,
        // so they cannot leak into later tests in the same JVM.
        try {
            System.setProperty("facebook.id", "1001");
            LoginActivity login = start(LoginActivity.class);
            click(login, R.id.btnFBLogin);
            waitUntil(login::isFinishing);
            // With id 1001 the screen finishes and user id 1 is stored, so this id signs in to the
            // existing account.
            assertEquals("1", storedUser().getId());

            System.setProperty("facebook.id", "2002");
            System.setProperty("facebook.name", "Sipho Dlamini");
            System.setProperty("facebook.email", "sipho@mail.example");
            click(start(LoginActivity.class), R.id.btnFBLogin);
            Intent[] next = new Intent[1];
            // Other activities may be queued first, so each poll takes the next started intent
            // until SignUpActivity appears. The one-element array lets the lambda hand back the
            // match.
            waitUntil(() -> (next[0] = nextStarted()) != null
                    && next[0].getComponent().getClassName().equals(SignUpActivity.class.getName()));
            // The captured intent carries the name and email into the sign-up form, which must
            // show them prefilled.
            SignUpActivity signUp = start(SignUpActivity.class, next[0]);
            assertEquals("Sipho Dlamini", text(signUp.getWindow().getDecorView(), R.id.edtFullName));
            assertEquals("sipho@mail.example", text(signUp.getWindow().getDecorView(), R.id.edtEmail));
        } finally {
            System.clearProperty("facebook.id");
            System.clearProperty("facebook.name");
            System.clearProperty("facebook.email");
        }
    }

    @Test
    public void signUpStoresTheNewUserThenOpensDashboardOrReturnsOk() throws Exception {
        // Checks the placeholder before using the form: row 0 reads Select City, cannot be chosen,
        // and is drawn in a different colour from row 1.
        SignUpActivity signUp = start(SignUpActivity.class);
        Spinner spinner = cities(signUp);
        CityAdapter adapter = (CityAdapter) spinner.getAdapter();
        TextView placeholder = (TextView) adapter.getDropDownView(0, null, spinner);
        assertEquals("Select City", placeholder.getText().toString());
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        assertNotEquals(placeholder.getCurrentTextColor(),
                ((TextView) adapter.getDropDownView(1, null, spinner)).getCurrentTextColor());

        // The stored user gets city_id 3 from spinner position 3. The new password then signs in,
        // which proves the account exists on the server.
        signUp(signUp, spinner, "0830000000");
        assertEquals("Sipho Dlamini", storedUser().getFullName());
        assertEquals("3", storedUser().getCityId());
        assertEquals(Dashboard.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1", loginResult("0830000000", "pass123"));

        // A second number is used because the first is now taken. With from=dashboard the screen
        // returns RESULT_OK instead of opening Dashboard.
        SignUpActivity asked = start(SignUpActivity.class, "from", "dashboard");
        signUp(asked, cities(asked), "0840000000");
        assertEquals(Activity.RESULT_OK, shadowOf(asked).getResultCode());
        assertNull(nextStarted());
    }

    /** Fills the form with valid values, this number and the third city, and signs up. */
    private static void signUp(SignUpActivity signUp, Spinner spinner, String phone) {
        type(signUp, R.id.edtFullName, "Sipho Dlamini");
        type(signUp, R.id.edtEmail, "sipho@mail.example");
        type(signUp, R.id.edtMobile, phone);
        type(signUp, R.id.edtPassword, "pass123");
        type(signUp, R.id.edtConfirmPassword, "pass123");
        select(spinner, 3);
        ((CheckBox) signUp.findViewById(R.id.chbTerms)).setChecked(true);
        click(signUp, R.id.btnSignup);
        waitUntil(signUp::isFinishing);
    }

    @Test
    public void signUpChecksFieldsInOrderThenRefusesATakenNumber() {
        SignUpActivity signUp = start(SignUpActivity.class);
        Spinner spinner = cities(signUp);
        // Each tap shows only the first failing check, so filling one field at a time walks the
        // validation order. That order is name, empty email, email format, mobile, password, empty
        // confirmation and mismatched confirmation, followed by city and terms as snackbars.
        expectError(signUp, R.id.btnSignup, R.id.tilFullName, R.string.err_empty_fullname);
        type(signUp, R.id.edtFullName, "Sipho Dlamini");
        expectError(signUp, R.id.btnSignup, R.id.tilEmail, R.string.err_empty_email, R.id.tilFullName);
        type(signUp, R.id.edtEmail, "sipho");
        expectError(signUp, R.id.btnSignup, R.id.tilEmail, R.string.err_invalid_email);
        type(signUp, R.id.edtEmail, "sipho@mail.example");
        expectError(signUp, R.id.btnSignup, R.id.tilMobile, R.string.err_empty_phone_no, R.id.tilEmail);
        type(signUp, R.id.edtMobile, "0821234567");
        expectError(signUp, R.id.btnSignup, R.id.tilPassword, R.string.err_empty_password, R.id.tilMobile);
        type(signUp, R.id.edtPassword, "pass123");
        expectError(signUp, R.id.btnSignup, R.id.tilConfirmPassword, R.string.err_empty_c_password, R.id.tilPassword);
        type(signUp, R.id.edtConfirmPassword, "pass124");
        expectError(signUp, R.id.btnSignup, R.id.tilConfirmPassword, R.string.err_password_not_match);
        type(signUp, R.id.edtConfirmPassword, "pass123");
        click(signUp, R.id.btnSignup);
        waitForSnackbar(signUp, signUp.getString(R.string.err_empty_city));
        select(spinner, 1);
        click(signUp, R.id.btnSignup);
        waitForSnackbar(signUp, signUp.getString(R.string.err_empty_terms));
        ((CheckBox) signUp.findViewById(R.id.chbTerms)).setChecked(true);
        click(signUp, R.id.btnSignup);
        // Every local check passes, and the server refuses the seeded user's number, so the screen
        // stays open.
        waitForSnackbar(signUp, "This mobile number is already registered");
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void forgotPasswordSendsACodeThenSetsTheNewPassword() throws Exception {
        // Sending needs a phone number and a confirmed dialog. After that, scroll1 hides and
        // scroll2, which holds the code and new password fields, appears.
        ForgotPassword forgot = start(ForgotPassword.class);
        click(forgot, R.id.btnSend);
        waitForSnackbar(forgot, forgot.getString(R.string.err_empty_phone_no));
        type(forgot, R.id.edtMobile, "0821234567");
        click(forgot, R.id.btnSend);
        confirm("Send");
        waitUntil(() -> forgot.findViewById(R.id.scroll2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, forgot.findViewById(R.id.scroll1).getVisibility());

        // codeFor reads the code the server issued for user 1. Typing 2222 when that code is 1111,
        // and 1111 otherwise, guarantees a wrong code.
        String code = server.codeFor("1");
        type(forgot, R.id.edtOtp, code.equals("1111") ? "2222" : "1111");
        type(forgot, R.id.edtPassword, "fresh1");
        type(forgot, R.id.edtConfirmPassword, "fresh1");
        click(forgot, R.id.btnVerify);
        waitForSnackbar(forgot, "Invalid verification code");

        // After a resend the code is read again before it is typed, because a resend may issue a
        // different one.
        click(forgot, R.id.btnResend);
        confirm("Resend OTP");
        waitForSnackbar(forgot, "A verification code has been sent to your registered email address");
        type(forgot, R.id.edtOtp, server.codeFor("1"));
        click(forgot, R.id.btnVerify);
        waitUntil(forgot::isFinishing);
        // Logging in with fresh1 succeeds only if the reset reached the server.
        assertEquals("1", loginResult("0821234567", "fresh1"));
    }

    @Test
    public void profileShowsTheUserAndSavesEdits() throws Exception {
        // The stored USER has city_id 1, so once the cities load, spinner position 1 must be
        // selected. The fields start disabled.
        signIn();
        ProfileActivity profile = start(ProfileActivity.class);
        Spinner spinner = cities(profile);
        View content = profile.getWindow().getDecorView();
        waitUntil(() -> spinner.getSelectedItemPosition() == 1);
        assertEquals("Thandi Mokoena", text(content, R.id.edtFullName));
        assertFalse(profile.findViewById(R.id.edtFullName).isEnabled());

        // The first tap only switches to edit mode and relabels the button Update. The second tap
        // validates and saves.
        click(profile, R.id.btnUpdate);
        assertTrue(profile.findViewById(R.id.edtFullName).isEnabled());
        assertEquals("Update", ((Button) profile.findViewById(R.id.btnUpdate)).getText().toString());
        type(profile, R.id.edtFullName, "Thandi Mokoena-Dube");
        select(spinner, 2);
        click(profile, R.id.btnUpdate);
        waitForSnackbar(profile, "Profile updated successfully");
        assertFalse(profile.findViewById(R.id.edtFullName).isEnabled());
        assertEquals("Thandi Mokoena-Dube", storedUser().getFullName());
        assertEquals("2", storedUser().getCityId());
        // Besides the id, the stored JSON must also carry the name of the newly chosen city.
        assertTrue(PreferenceUtil.getStringData(RuntimeEnvironment.getApplication(), "user_info").contains("\"city_name\":\"Johannesburg\""));
        // A fresh login returns the new full name, so the server's own record changed too.
        assertEquals("Thandi Mokoena-Dube", api("login_client&cell_number=0821234567&password=secret1").get("full_name").getAsString());

        // Entering edit mode and then cancelling makes the fields read-only again and hides
        // Cancel.
        click(profile, R.id.btnUpdate);
        click(profile, R.id.btnCancel);
        assertFalse(profile.findViewById(R.id.edtFullName).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.btnCancel).getVisibility());
    }

    @Test
    public void profileChecksNameEmailAndMobileThenCity() {
        // The profile validates in order: name, email format and mobile through field errors, then
        // the city through a snackbar, where position 0 is the placeholder.
        signIn();
        ProfileActivity profile = start(ProfileActivity.class);
        Spinner spinner = cities(profile);
        click(profile, R.id.btnUpdate);
        type(profile, R.id.edtFullName, "");
        expectError(profile, R.id.btnUpdate, R.id.tilFullName, R.string.err_empty_fullname);
        type(profile, R.id.edtFullName, "Thandi");
        type(profile, R.id.edtEmail, "thandi");
        expectError(profile, R.id.btnUpdate, R.id.tilEmail, R.string.err_invalid_email, R.id.tilFullName);
        type(profile, R.id.edtEmail, "thandi@mail.example");
        type(profile, R.id.edtMobile, "");
        expectError(profile, R.id.btnUpdate, R.id.tilMobile, R.string.err_empty_phone_no, R.id.tilEmail);
        type(profile, R.id.edtMobile, "0821234567");
        select(spinner, 0);
        click(profile, R.id.btnUpdate);
        waitForSnackbar(profile, profile.getString(R.string.err_empty_city));
    }

    @Test
    public void verifyingTheAccountChecksTheCodeWithTheServer() {
        signIn();
        ProfileActivity profile = start(ProfileActivity.class);
        cities(profile);
        // The not-verified button and its confirmation dialog lead to VerifyOtp. Robolectric only
        // records the start, so the test builds the screen from the captured intent.
        click(profile, R.id.btnNotVerified);
        confirm("Verify Account");
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(VerifyOtp.class.getName(), next[0].getComponent().getClassName());

        VerifyOtp verify = start(VerifyOtp.class, next[0]);
        click(verify, R.id.btnVerify);
        // An empty code is refused before any call. A wrong code is refused by the server, and
        // only the issued code finishes the screen with RESULT_OK.
        waitForSnackbar(verify, verify.getString(R.string.err_empty_otp));
        String code = server.codeFor("1");
        type(verify, R.id.edtOtp, code.equals("1111") ? "2222" : "1111");
        click(verify, R.id.btnVerify);
        waitForSnackbar(verify, "Invalid verification code");
        type(verify, R.id.edtOtp, code);
        click(verify, R.id.btnVerify);
        waitUntil(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // Delivering RESULT_OK back to the profile stands in for returning from VerifyOtp. The
        // profile must still show the user afterwards.
        shadowOf(profile).receiveResult(next[0], Activity.RESULT_OK, null);
        assertEquals("Thandi Mokoena", text(profile.getWindow().getDecorView(), R.id.edtFullName));
    }

    @Test
    public void changePasswordChecksTheOldOneWithTheServer() throws Exception {
        signIn();
        ProfileActivity profile = start(ProfileActivity.class);
        // The menu item only records a start of ChangePassword, so the screen is built from that
        // intent.
        shadowOf(profile).clickMenuItem(R.id.action_change_password);
        ChangePassword change = start(ChangePassword.class, nextStarted());
        type(change, R.id.edtOld, "wrong");
        type(change, R.id.edtNew, "fresh1");
        type(change, R.id.edtConfirm, "fresh1");
        click(change, R.id.btnChange);
        // The server refuses a wrong old password, and the screen stays open for a retry.
        waitForSnackbar(change, "The old password is incorrect");
        type(change, R.id.edtOld, "secret1");
        click(change, R.id.btnChange);
        waitUntil(change::isFinishing);
        // Once the change succeeds, the new password signs in against the server.
        assertEquals("1", loginResult("0821234567", "fresh1"));
    }
}
