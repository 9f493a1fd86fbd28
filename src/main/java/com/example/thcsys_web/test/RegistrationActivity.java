package com.example.thcsys_web.test;

/**
 * The settings screen as the first run opens it.
 */
public class RegistrationActivity extends SetActivity {
}
