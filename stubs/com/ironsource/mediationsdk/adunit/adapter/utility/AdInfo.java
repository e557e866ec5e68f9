// Stand-in for IronSource's AdInfo: describes one loaded ad, built by the IronSource stand-in.
package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * Carries only some of IronSource's AdInfo fields; the SDK's AdInfo also has instance name, A/B
 * group, segment and encrypted CPM.
 */
public class AdInfo {
    private final String auctionId, adNetwork, instanceId, adUnit, precision, country;
    private final double revenue, lifetimeRevenue;

    public AdInfo(String auctionId, String adNetwork, String instanceId, String adUnit, double revenue,
                  double lifetimeRevenue, String precision, String country) {
        this.auctionId = auctionId;
        this.adNetwork = adNetwork;
        this.instanceId = instanceId;
        this.adUnit = adUnit;
        this.revenue = revenue;
        this.lifetimeRevenue = lifetimeRevenue;
        this.precision = precision;
        this.country = country;
    }

    public String getAuctionId() { return auctionId; }
    public String getAdNetwork() { return adNetwork; }
    public String getInstanceId() { return instanceId; }
    public String getAdUnit() { return adUnit; }
    public double getRevenue() { return revenue; }
    public double getLifetimeRevenue() { return lifetimeRevenue; }
    public String getPrecision() { return precision; }
    public String getCountry() { return country; }

    @Override
    public String toString() {
        return "AdInfo{" + auctionId + ", " + adNetwork + ", " + adUnit + ", revenue=" + revenue + "}";
    }
}
