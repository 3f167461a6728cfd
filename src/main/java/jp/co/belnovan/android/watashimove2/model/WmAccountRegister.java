/*
 * Collects account registration input, including prefecture, nickname, gender, birthday parts,
 * height, mail addresses and login credentials, in one Serializable object. The constructor splits
 * a yyyyMMdd string into year, month and day strings, and isBirthDaySetting reports whether all
 * three are present.
 */
package jp.co.belnovan.android.watashimove2.model;

import android.text.TextUtils;

import java.io.Serializable;

import jp.co.belnovan.android.watashimove2.type.Gender;
import jp.co.belnovan.android.watashimove2.type.Prefecture;
import jp.valradex.api.entity.AccessToken;

public class WmAccountRegister implements Serializable{

	private static final long serialVersionUID = 7127960975201827654L;

	public Prefecture pref;
	public int prefIndex;
	public String nickName;
	public Gender sex;
	public int sexIndex;
	public String birthDayYear;
	public String birthDayMonth;
	public String birthDayDay;
	public Double height;
	public int mailAddressSelectIndex;
	public String[] mailAddress;
	public String mailMagagineFlg;
	public AccessToken accessToken;
	public String loginId;
	public String password;

	public WmAccountRegister() {}

	/** birthDay は yyyyMMdd 形式 */
	public WmAccountRegister(int prefCode,int sex,String birthDay , float hight,String mailAddress) {
		// For birthDay "19850412" the slices are "1985", "04" and "12". A string shorter than
		// eight characters throws StringIndexOutOfBoundsException, and the single address becomes
		// a one-element array.
		this.pref = Prefecture.fromCode(prefCode);
		this.sex = Gender.fromValue(sex);
		this.height =(double) hight;
		this.birthDayYear = birthDay.substring(0, 4);
		this.birthDayMonth =birthDay.substring(4, 6);
		this.birthDayDay = birthDay.substring(6, 8);
		String[] mailAddresses = {mailAddress};
		this.mailAddress = mailAddresses;
	}

	public String getFirstMailAddress() {
		// Returns an empty string instead of null when the array is null or empty; a null first
		// element is still returned as null.
		return (mailAddress != null && mailAddress.length > 0) ? mailAddress[0] : "";
	}


	public boolean isBirthDaySetting(){
		// TextUtils.isEmpty treats null and "" the same, so the birthday counts as set only when
		// all three parts are non-null and non-empty.
		if (TextUtils.isEmpty(birthDayYear) || TextUtils.isEmpty(birthDayMonth) || TextUtils.isEmpty(birthDayDay)){
			return false;
		}
		return true;
	}
}
