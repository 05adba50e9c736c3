// Stands in for the Outbrain SDK's recommendations response (com.fentario.OBSDK.Entities), which is not on
// the class path; no recommendations are served here, so no response is ever made and no member is read.
package com.fentario.OBSDK.Entities;

public class OBRecommendationsResponse {
}
