package com.brisalin.client.model;

/**
 * The register response is the same user record as Login; SignUpActivity stores it under
 * "user_info" and the other screens read it back as Login.
 */
public class Register extends Login {
}
