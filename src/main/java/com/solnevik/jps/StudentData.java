/*
 * Plain data object: all 24 fields are public and are set once by the constructor. Each getter
 * returns its field unchanged, with no copying or formatting. Getters exist for 21 of the fields,
 * so id, present_status and name are reachable only through their public fields.
 */
package com.solnevik.jps;

/**
 * Holder for one student's profile, built from the "student" object of get_student_basic_data.
 * The constructor's arguments are positional, in the order of the calls in MainActivity and
 * StudentProfileActivity.
 */
public class StudentData {

    /**
     * These three numeric fields are boxed Integer, so each can hold null, unlike int.
     */
    public Integer id;
    public Integer present_status;
    public Integer registration_no;
    /**
     * All fields from here on are Strings, taken from the constructor in exactly this order.
     */
    public String name;
    public String class_name;
    public String branch_name;
    public String status;
    public String registration_date;
    public String joining_date;
    public String school_name;
    public String father_name;
    public String father_cnic;
    public String address;
    public String father_office;
    public String father_designation;
    public String father_mobile;
    public String residence_no;
    public String mother_mobile;
    public String dob;
    public String blood_group;
    public String hand;
    public String religion;
    public String nationality;
    public String gender;

    /**
     * Arguments map to fields strictly by position, and all but the first three are Strings.
     * Swapping two neighbouring String arguments therefore compiles and stores the values in each
     * other's fields. For example, passing father_mobile and residence_no the other way round puts
     * each number in the other's field.
     */
    public StudentData(Integer id, Integer present_status, Integer registration_no, String name, String class_name, String branch_name, String status, String registration_date, String joining_date, String school_name, String father_name, String father_cnic, String address, String father_office, String father_designation, String father_mobile, String residence_no, String mother_mobile, String dob, String blood_group, String hand, String religion, String nationality, String gender) {
        this.id = id;
        this.present_status = present_status;
        this.registration_no = registration_no;
        this.name = name;
        this.class_name = class_name;
        this.branch_name = branch_name;
        this.status = status;
        this.registration_date = registration_date;
        this.joining_date = joining_date;
        this.school_name = school_name;
        this.father_name = father_name;
        this.father_cnic = father_cnic;
        this.address = address;
        this.father_office = father_office;
        this.father_designation = father_designation;
        this.father_mobile = father_mobile;
        this.residence_no = residence_no;
        this.mother_mobile = mother_mobile;
        this.dob = dob;
        this.blood_group = blood_group;
        this.hand = hand;
        this.religion = religion;
        this.nationality = nationality;
        this.gender = gender;
    }

    /**
     * Returns whatever the constructor was given, null included.
     */
    public String getClass_name() {
        return class_name;
    }

    public String getGender() {
        return gender;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the boxed value, which may be null; unboxing it into an int would then throw
     * NullPointerException.
     */
    public Integer getRegistration_no() {
        return registration_no;
    }

    public String getRegistration_date() {
        return registration_date;
    }

    public String getJoining_date() {
        return joining_date;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getFather_name() {
        return father_name;
    }

    public String getFather_cnic() {
        return father_cnic;
    }

    public String getAddress() {
        return address;
    }

    public String getFather_office() {
        return father_office;
    }

    public String getFather_designation() {
        return father_designation;
    }

    public String getResidence_no() {
        return residence_no;
    }

    public String getFather_mobile() {
        return father_mobile;
    }

    public String getMother_mobile() {
        return mother_mobile;
    }

    public String getDob() {
        return dob;
    }

    public String getBlood_group() {
        return blood_group;
    }

    public String getHand() {
        return hand;
    }

    public String getReligion() {
        return religion;
    }

    public String getNationality() {
        return nationality;
    }
}
