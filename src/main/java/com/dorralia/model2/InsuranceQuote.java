/*
 * Serializable value object for an insurance quotation. It holds premiums per coverage, grouped
 * totals, tax, location, a payment flag and the chosen solution, with all amounts stored as
 * strings. Most members are plain accessors. Two getters derive a total when the stored one parses
 * below 0.01 and write the computed value back into the field. getTotal calls getForceTotal, so
 * reading the grand total can also fill in the force total. setCompany lower-cases its input.
 */
package com.dorralia.model2;

import java.io.Serializable;
import java.util.Locale;

/*
 * The quotation of an insurance solution.
 */
public class InsuranceQuote implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized quotes be read after compatible class changes;
     * changing it breaks deserialization of instances stored earlier.
     */
    private static final long serialVersionUID = 196234907872584269L;

    private String total; // 总计
    private String steal; // 车辆盗抢
    private String third; // 第三者责任
    private String driver; // 车上人员_司机
    private String passenger; // 车上人员_乘客
    private String car; // 车损险
    private String glass; // 玻璃单独破险
    private String scratch; // 划痕险(最高保额)
    private String specifyFactory;//特修险
    private String fire;//自然险
    private String glassBrokenReminder;//玻璃单独破碎提醒

    /**
     * Five more amount fields with the sdew prefix, each with a plain getter and setter and no
     * derived logic.
     */
    private String sdewCar, sdewThird, sdewDriverPassenger, sdewSteal, sdewTotal;
    private String force; // 交强险
    private String tax; // 车船税
    /**
     * Starts as an empty string; every other String field starts as null.
     */
    private String bonus = "";

    private String forceTotal; // 交强险合计
    private String commercialTotal; // 商业险合计

    private boolean canPay; // 是否可以支付
    private InsuranceSolution solution;

    /**
     * Any value other than 1, including the default 0, makes isForceOnly return false.
     */
    private int forceOnly;//1为只有交强险

    private String city;

    private String water;//涉水险

    private String province;
    /**
     * WARN:此值为目前选择方案的报价的方案
     *
     * @see InsuranceSolution
     */
    private int solutionType;

    /**
     * The timestamp of the quotation
     */
    private String timestamp;

    /**
     * Stored lower-cased by setCompany; null until that setter runs.
     */
    private String company;

    public String getBonus() {
        return bonus;
    }

    public boolean getCanPay() {
        return canPay;
    }

    public String getCar() {
        return car;
    }

    public String getCity() {
        return city;
    }

    public String getCommercialTotal() {
        return commercialTotal;
    }

    public String getCompany() {
        return company;
    }

    public String getDriver() {
        return driver;
    }

    public String getFire() {
        return fire;
    }

    public String getForce() {
        return force;
    }

    /**
     * Any stored value below 0.01, negatives included, is replaced by force plus tax, and later
     * calls return that string directly. For example, "0" with force "950" and tax "300" becomes
     * "1250.00". If forceTotal, force or tax is null or cannot be parsed, the exception is
     * swallowed and the stored value is returned unchanged.
     */
    public String getForceTotal() {
        // when no total is set, it is computed from force and tax
        try {
            if (Double.parseDouble(forceTotal) <0.01){
                // %.2f rounds to two decimals and uses the default locale's decimal separator.
                forceTotal = String.format("%.2f",(Double.parseDouble(force)+Double.parseDouble(tax)));
            }
        }catch (Exception e){
        }

        return forceTotal;
    }

    public String getGlass() {
        return glass;
    }

    public String getGlassBrokenReminder() {
        return glassBrokenReminder;
    }

    public String getPassenger() {
        return passenger;
    }

    public String getProvince() {
        return province;
    }

    public String getScratch() {
        return scratch;
    }

    public String getSdewCar() {
        return sdewCar;
    }

    public String getSdewDriverPassenger() {
        return sdewDriverPassenger;
    }

    public String getSdewSteal() {
        return sdewSteal;
    }

    public String getSdewThird() {
        return sdewThird;
    }

    public String getSdewTotal() {
        return sdewTotal;
    }

    public InsuranceSolution getSolution() {
        return solution;
    }

    public int getSolutionType() {
        return solutionType;
    }

    public String getSpecifyFactory() {
        return specifyFactory;
    }

    public String getSteal() {
        return steal;
    }

    public String getTax() {
        return tax;
    }

    public String getThird() {
        return third;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Applies the same below-0.01 fallback, using commercialTotal plus getForceTotal(). For
     * example, "3200.5" and "1250.00" give "4450.50". Reading it may therefore also rewrite
     * forceTotal.
     */
    public String getTotal() {
        // when no total is set, it is computed from the commercial and force totals
        try {
            if (Double.parseDouble(total) <0.01){
                // Calls getForceTotal rather than reading the field, so a zero force total is
                // derived first. A null or unparsable commercialTotal throws and leaves total
                // unchanged.
                total = String.format("%.2f",(Double.parseDouble(getCommercialTotal())+Double.parseDouble(getForceTotal())));
            }
        }catch (Exception e){
        }
        // Returns null when total was never set, because parsing null throws before the fallback
        // runs.
        return total;
    }

    public String getWater() {
        return water;
    }

    public boolean isForceOnly() {
        return forceOnly == 1;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public void setCanPay(boolean canPay) {
        this.canPay = canPay;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCommercialTotal(String commercialTotal) {
        this.commercialTotal = commercialTotal;
    }

    public void setCompany(String company) {
        // Lower-cases with Chinese locale rules; a null argument throws NullPointerException.
        this.company = company.toLowerCase(Locale.CHINA);
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setFire(String fire) {
        this.fire = fire;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public void setForceOnly(int forceOnly) {
        this.forceOnly = forceOnly;
    }

    /**
     * A value below 0.01 lets getForceTotal replace it with force plus tax on the next read.
     */
    public void setForceTotal(String forceTotal) {
        this.forceTotal = forceTotal;
    }

    public void setGlass(String glass) {
        this.glass = glass;
    }

    public void setGlassBrokenReminder(String glassBrokenReminder) {
        this.glassBrokenReminder = glassBrokenReminder;
    }

    public void setPassenger(String passenger) {
        this.passenger = passenger;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setScratch(String scratch) {
        this.scratch = scratch;
    }

    public void setSdewCar(String sdewCar) {
        this.sdewCar = sdewCar;
    }

    public void setSdewDriverPassenger(String sdewDriverPassenger) {
        this.sdewDriverPassenger = sdewDriverPassenger;
    }

    public void setSdewSteal(String sdewSteal) {
        this.sdewSteal = sdewSteal;
    }

    public void setSdewThird(String sdewThird) {
        this.sdewThird = sdewThird;
    }

    public void setSdewTotal(String sdewTotal) {
        this.sdewTotal = sdewTotal;
    }

    public void setSolution(InsuranceSolution solution) {
        this.solution = solution;
    }

    public void setSolutionType(int solutionType) {
        this.solutionType = solutionType;
    }

    public void setSpecifyFactory(String specifyFactory) {
        this.specifyFactory = specifyFactory;
    }

    public void setSteal(String steal) {
        this.steal = steal;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Setting "0" or any value below 0.01 turns derivation back on in getTotal for the next read.
     */
    public void setTotal(String total) {
        this.total = total;
    }

    public void setWater(String water) {
        this.water = water;
    }
}
