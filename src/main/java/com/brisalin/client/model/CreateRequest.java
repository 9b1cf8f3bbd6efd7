/*
 * A response that carries only the shared success code and message.
 */
package com.brisalin.client.model;

public class CreateRequest extends CommonResponse {
}
