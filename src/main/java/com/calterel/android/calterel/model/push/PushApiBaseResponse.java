package com.calterel.android.calterel.model.push;

/**
 * Reply of the push service calls; no field of it is read, only whether the call succeeded.
 */
public class PushApiBaseResponse {
}
