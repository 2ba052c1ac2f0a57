package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.prineno.prineno.R;

import org.junit.Test;

import backend.Store;

public class AccountJobsTest extends AppTestBase {

    @Test
    public void signUpWithEmailOpensMyProfile() {
        signUp("ana@mail.example", "ana", "lopez", "secret1");
        waitFor(() -> "Ana Lopez".equals(((TextView) view(R.id.tv_user_name)).getText().toString()));
        synchronized (backend.store()) {
            Store.User user = backend.store().users.values().stream()
                    .filter(u -> u.email.equals("ana@mail.example")).findFirst().get();
            assertEquals("type-traveler", user.type);
        }
    }
}
