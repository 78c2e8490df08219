/*
 * Empty type with no fields or methods, so it holds no response data.
 */
package io.britera.android.patient.model.entity;

public final class NewSessionResponse {

}
