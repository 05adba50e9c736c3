// Stands in for the Outbrain SDK's recommendation (com.fentario.OBSDK.Entities), which is not on the class
// path; no recommendations are served here and no member is read.
package com.fentario.OBSDK.Entities;

public class OBRecommendation {
}
