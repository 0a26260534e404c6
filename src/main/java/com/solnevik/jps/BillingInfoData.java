/*
 * Holds one student's fee summary as parsed by BillingInfoActivity: identity numbers, header text,
 * and three month rows of four strings each. The constructor sets every value at once from the
 * JSON response, and the screen reads them back through the getters when it fills its views.
 * Public fields and setters allow the same values to be changed afterwards. Fee amounts and dates
 * stay as the server's strings, with no numeric parsing.
 */
package com.solnevik.jps;

public class BillingInfoData {

    /**
     * Both id and present_status come from integer JSON values, the second from the currentstatus
     * key.
     */
    public Integer id;
    public Integer present_status;
    /**
     * Parsed from a string in the response; the object is never built when that string is not
     * numeric.
     */
    public Integer registration_no;
    public String name;
    public String class_name;
    public String branch_name;
    /**
     * Compared against Paid when the screen colors the status view.
     */
    public String status;
    /**
     * Kept as received text, so no arithmetic is done on fees or the payable total.
     */
    public String monthly_fee;
    public String total_payable;
    /**
     * First month row, filled from fee_data index 0; when the server sends no such entry, text,
     * paid date and status are empty and the fee is -.
     */
    public String first_month_text;
    public String first_month_fee;
    public String first_month_paid_date;
    public String first_month_status;
    /**
     * Second month row, filled from fee_data index 1 with the same defaults.
     */
    public String second_month_text;
    public String second_month_fee;
    public String second_month_paid_date;
    public String second_month_status;
    /**
     * Third month row, filled from fee_data index 2; entries after it have no field here.
     */
    public String third_month_text;
    public String third_month_fee;
    public String third_month_paid_date;
    public String third_month_status;
    /**
     * The string 0 selects the female picture on screen; any other value selects the default
     * picture.
     */
    public String gender;

    /**
     * All 22 values are positional and 19 of them are Strings, so a caller must follow this exact
     * order, and a swapped pair of strings still compiles. The screen's parser passes them in
     * declaration order.
     */
    public BillingInfoData(Integer id, Integer present_status, Integer registration_no, String name, String class_name, String branch_name, String status, String monthly_fee, String total_payable, String first_month_text, String first_month_fee, String first_month_paid_date, String first_month_status, String second_month_text, String second_month_fee, String second_month_paid_date, String second_month_status, String third_month_text, String third_month_fee, String third_month_paid_date, String third_month_status, String gender) {
        this.id = id;
        this.present_status = present_status;
        this.registration_no = registration_no;
        this.name = name;
        this.class_name = class_name;
        this.branch_name = branch_name;
        this.status = status;
        this.monthly_fee = monthly_fee;
        this.total_payable = total_payable;
        this.first_month_text = first_month_text;
        this.first_month_fee = first_month_fee;
        this.first_month_paid_date = first_month_paid_date;
        this.first_month_status = first_month_status;
        this.second_month_text = second_month_text;
        this.second_month_fee = second_month_fee;
        this.second_month_paid_date = second_month_paid_date;
        this.second_month_status = second_month_status;
        this.third_month_text = third_month_text;
        this.third_month_fee = third_month_fee;
        this.third_month_paid_date = third_month_paid_date;
        this.third_month_status = third_month_status;
        this.gender = gender;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPresent_status() {
        return present_status;
    }

    public void setPresent_status(Integer present_status) {
        this.present_status = present_status;
    }

    public Integer getRegistration_no() {
        return registration_no;
    }

    public void setRegistration_no(Integer registration_no) {
        this.registration_no = registration_no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public void setBranch_name(String branch_name) {
        this.branch_name = branch_name;
    }

    /**
     * Read by the screen both as the status text and for its color choice.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMonthly_fee() {
        return monthly_fee;
    }

    public void setMonthly_fee(String monthly_fee) {
        this.monthly_fee = monthly_fee;
    }

    public String getTotal_payable() {
        return total_payable;
    }

    public void setTotal_payable(String total_payable) {
        this.total_payable = total_payable;
    }

    public String getFirst_month_text() {
        return first_month_text;
    }

    public void setFirst_month_text(String first_month_text) {
        this.first_month_text = first_month_text;
    }

    public String getFirst_month_fee() {
        return first_month_fee;
    }

    public void setFirst_month_fee(String first_month_fee) {
        this.first_month_fee = first_month_fee;
    }

    public String getFirst_month_paid_date() {
        return first_month_paid_date;
    }

    public void setFirst_month_paid_date(String first_month_paid_date) {
        this.first_month_paid_date = first_month_paid_date;
    }

    /**
     * Compared with Un-Paid and Paid to pick the row color; the empty default for a missing month
     * falls through to the third color.
     */
    public String getFirst_month_status() {
        return first_month_status;
    }

    public void setFirst_month_status(String first_month_status) {
        this.first_month_status = first_month_status;
    }

    public String getSecond_month_text() {
        return second_month_text;
    }

    public void setSecond_month_text(String second_month_text) {
        this.second_month_text = second_month_text;
    }

    public String getSecond_month_fee() {
        return second_month_fee;
    }

    public void setSecond_month_fee(String second_month_fee) {
        this.second_month_fee = second_month_fee;
    }

    public String getSecond_month_paid_date() {
        return second_month_paid_date;
    }

    public void setSecond_month_paid_date(String second_month_paid_date) {
        this.second_month_paid_date = second_month_paid_date;
    }

    /**
     * Follows the same coloring rule as the first month's status.
     */
    public String getSecond_month_status() {
        return second_month_status;
    }

    public void setSecond_month_status(String second_month_status) {
        this.second_month_status = second_month_status;
    }

    public String getThird_month_text() {
        return third_month_text;
    }

    public void setThird_month_text(String third_month_text) {
        this.third_month_text = third_month_text;
    }

    public String getThird_month_fee() {
        return third_month_fee;
    }

    public void setThird_month_fee(String third_month_fee) {
        this.third_month_fee = third_month_fee;
    }

    public String getThird_month_paid_date() {
        return third_month_paid_date;
    }

    public void setThird_month_paid_date(String third_month_paid_date) {
        this.third_month_paid_date = third_month_paid_date;
    }

    /**
     * Follows the same coloring rule; it is the empty default whenever the server sends fewer than
     * three fee entries.
     */
    public String getThird_month_status() {
        return third_month_status;
    }

    public void setThird_month_status(String third_month_status) {
        this.third_month_status = third_month_status;
    }

    /**
     * The screen calls equals on this value, so it must not be null there; the parser always
     * supplies a string from getString.
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
