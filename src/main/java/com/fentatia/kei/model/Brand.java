/*
 * Holds one brand's identifier, name, background, logo, brand URL, website URL and provider URL as
 * plain strings that are filled through setters and read back through getters.
 */
package com.fentatia.kei.model;

public class Brand {

    /**
     * Every field starts as an empty string, so a getter returns "" rather than null unless a
     * setter was handed null.
     */
    private String brandId = "", brandBackground = "", brandUrl = "", brandName = "", brandLogo = "", brandWebsiteUrl = "";

    private String providerUrl = "";

    public void setProviderUrl(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    public String getProviderUrl() {
        return providerUrl;
    }

    public void setBrandWebsiteUrl(String brandWebsiteUrl) {
        this.brandWebsiteUrl = brandWebsiteUrl;
    }

    public String getBrandWebsiteUrl() {
        return brandWebsiteUrl;
    }

    public void setBrandId(String bId) {
        brandId = bId;
    }

    public void setBrandBackground(String bImage) {
        brandBackground = bImage;
    }

    public void setBrandUrl(String bUrl) {
        brandUrl = bUrl;
    }

    public void setBrandName(String bName) {
        brandName = bName;
    }

    public void setBrandLogo(String bLogo) {
        brandLogo = bLogo;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBrandBackground() {
        return brandBackground;
    }

    public String getBrandUrl() {
        return brandUrl;
    }

    /**
     * The brand name is read through getbrandName, spelled with a lowercase b, and callers must
     * use it as spelled.
     */
    public String getbrandName() {
        return brandName;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

}
