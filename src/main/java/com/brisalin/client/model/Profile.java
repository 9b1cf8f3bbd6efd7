/*
 * A response with just the shared success code and message fields.
 */
package com.brisalin.client.model;

public class Profile extends CommonResponse {
}
