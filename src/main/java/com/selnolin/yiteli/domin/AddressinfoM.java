/*
 * Carries a place as three string pairs, province, city and country, each beside its own id. Every
 * field has a getter and a setter.
 */
package com.selnolin.yiteli.domin;

import java.io.Serializable;

/**
 * Serializable, so an instance can go through Java serialization, for example as an Intent extra.
 * All six fields are Strings, which serialize without extra code.
 */
public class AddressinfoM implements Serializable {
    private String province;
    private String provinceId;
    private String city;
    private String cityId;
    private String country;
    private String countryId;

    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getProvinceId() { return provinceId; }
    public void setProvinceId(String provinceId) { this.provinceId = provinceId; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCityId() { return cityId; }
    public void setCityId(String cityId) { this.cityId = cityId; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getCountryId() { return countryId; }
    public void setCountryId(String countryId) { this.countryId = countryId; }
}
