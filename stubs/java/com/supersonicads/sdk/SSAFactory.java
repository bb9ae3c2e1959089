package com.supersonicads.sdk;

/**
 * Stand-in for the offerwall SDK's factory (stubs/: not served): getAdvertiserInstance() gives the
 * advertiser agent.
 */
public final class SSAFactory {
    private static final SSAAdvertiser advertiser = new SSAAdvertiser();

    public static SSAAdvertiser getAdvertiserInstance() {
        return advertiser;
    }
}
