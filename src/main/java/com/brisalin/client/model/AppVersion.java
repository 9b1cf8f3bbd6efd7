/*
 * A response with only the shared success code and message.
 */
package com.brisalin.client.model;

public class AppVersion extends CommonResponse {
}
