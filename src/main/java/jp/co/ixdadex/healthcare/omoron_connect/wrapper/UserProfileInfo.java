/*
 * Holds the user's profile: contact details, gender, birthday, and height and weight each with the
 * unit it was saved in. Only protected setters fill it, so only code in this package or a subclass
 * can set the values.
 */
package jp.co.ixdadex.healthcare.omoron_connect.wrapper;

/**
 * ユーザプロファイル情報クラス. The user's profile as the companion app's provider gives it.
 */
public class UserProfileInfo {

    private String mMailAddress;

    private String mPhoneNo;

    private int mGender;

    private String mBirthday;

    /**
     * The float carries no unit of its own, so read it together with mHeightSavedUnit, as with
     * mWeight and mWeightSavedUnit.
     */
    private float mHeight;

    private int mHeightSavedUnit;

    private float mWeight;

    private int mWeightSavedUnit;

    protected void setMailAddress(String mailAddress) {
        mMailAddress = mailAddress;
    }

    protected void setPhoneNo(String phoneNo) {
        mPhoneNo = phoneNo;
    }

    protected void setGender(int gender) {
        mGender = gender;
    }

    protected void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    protected void setHeight(float height) {
        mHeight = height;
    }

    protected void setHeightSavedUnit(int heightSavedUnit) {
        mHeightSavedUnit = heightSavedUnit;
    }

    protected void setWeight(float weight) {
        mWeight = weight;
    }

    protected void setWeightSavedUnit(int weightSavedUnit) {
        mWeightSavedUnit = weightSavedUnit;
    }
}
