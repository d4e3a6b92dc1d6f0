// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): a frame of ads; the stand-in loads none.
package com.mintegral.msdk.out;

public class Frame {
}
