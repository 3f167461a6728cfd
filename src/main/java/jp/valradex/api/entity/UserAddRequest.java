/*
 * Describes a new user for a user-add call in three optional parts: user details, mail settings
 * and common add-info, each a static nested class that Jackson binds field by field. Userinfo
 * nests further into a profile, body data and an array of devices. Snake-case JSON names are set
 * with @JsonProperty, and the other fields follow their Java property names. Each toString
 * delegates to the nested objects' toString, so printing the request prints the whole tree with
 * the password masked.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class UserAddRequest extends BaseRequest {
	/** ユーザー情報 */
	private Userinfo userinfo;

	/** メール情報 */
	private Mailinfo mailinfo;

	/** 共通追加情報 */
	private Resaddinfo resaddinfo;

	public Mailinfo getMailinfo() {
		return mailinfo;
	}

	public Resaddinfo getResaddinfo() {
		return resaddinfo;
	}

	public Userinfo getUserinfo() {
		return userinfo;
	}

	public void setMailinfo(Mailinfo mailinfo) {
		this.mailinfo = mailinfo;
	}

	public void setResaddinfo(Resaddinfo resaddinfo) {
		this.resaddinfo = resaddinfo;
	}

	public void setUserinfo(Userinfo userinfo) {
		this.userinfo = userinfo;
	}

	@Override
	public String toString() {
		// The parts are concatenated directly. A null part prints as null, and a set part expands
		// through its own toString.
		return "UserAddRequest [userinfo=" + userinfo + ", mailinfo=" + mailinfo + ", resaddinfo="
				+ resaddinfo + "]";
	}

	/**
	 * メール情報
	 */
	public static class Mailinfo {
		/** メールマガジン */
		@JsonProperty("mail_magazine")
		private Short mailMagazine;

		public Short getMailMagazine() {
			return mailMagazine;
		}

		/**
		 * Stores any Short, including null, with no range check.
		 */
		public void setMailMagazine(Short mailMagazine) {
			this.mailMagazine = mailMagazine;
		}

		@Override
		public String toString() {
			return "Mailinfo [mailMagazine=" + mailMagazine + "]";
		}
	}

	/**
	 * 共通追加情報
	 */
	public static class Resaddinfo {
		/** 追加ユーザーID */
		@JsonProperty("add_user_id")
		private Short addUserId;

		/** メール送信可否 */
		@JsonProperty("mail_send")
		private Short mailSend;

		public Short getAddUserId() {
			return addUserId;
		}

		public Short getMailSend() {
			return mailSend;
		}

		/**
		 * addUserId and mailSend are sent as add_user_id and mail_send. Both are Short, so a JSON
		 * number outside the Short range cannot bind to them.
		 */
		public void setAddUserId(Short addUserId) {
			this.addUserId = addUserId;
		}

		public void setMailSend(Short mailSend) {
			this.mailSend = mailSend;
		}

		@Override
		public String toString() {
			return "Resaddinfo [addUserId=" + addUserId + " mailSend=" + mailSend + "]";
		}
	}

	/**
	 * ユーザー情報
	 */
	public static class Userinfo {
		/** プロフィール */
		private Profile profile;

		/** 身体・運動情報 */
		private Bodyinfo bodyinfo;

		/** 運動機器情報 */
		private Equipmentinfo equipmentinfo;

		public Bodyinfo getBodyinfo() {
			return bodyinfo;
		}

		public Equipmentinfo getEquipmentinfo() {
			return equipmentinfo;
		}

		public Profile getProfile() {
			return profile;
		}

		public void setBodyinfo(Bodyinfo bodyinfo) {
			this.bodyinfo = bodyinfo;
		}

		public void setEquipmentinfo(Equipmentinfo equipmentinfo) {
			this.equipmentinfo = equipmentinfo;
		}

		public void setProfile(Profile profile) {
			this.profile = profile;
		}

		@Override
		public String toString() {
			// Each part prints through its own toString, so Profile's masking of the password
			// carries through to this output.
			return "Userinfo [profile=" + profile + ", bodyinfo=" + bodyinfo + ", equipmentinfo="
					+ equipmentinfo + "]";
		}

		/**
		 * プロフィール
		 */
		public static class Profile {
			/** ログインID */
			@JsonProperty("login_id")
			private String loginId;

			/** パスワード */
			private String password;

			/** 基本メールアドレス */
			@JsonProperty("first_mail")
			private String firstMail;

			/** 基本メールアドレス設定種別 */
			@JsonProperty("first_mail_type")
			private Short firstMailType;

			/** 基本メールアドレス状態 */
			@JsonProperty("first_mail_status")
			private Short firstMailStatus;

			/** 基本メールアドレスダミーフラグ */
			@JsonProperty("first_mail_dummy_flag")
			private Short firstMailDummyFlag;

			/** ニックネーム */
			private String nickname;

			/** ニックネームダミーフラグ */
			@JsonProperty("nickname_dummy_flag")
			private Short nicknameDummyFlag;

			/** 都道府県コード */
			private Short prefecture;

			/** 都道府県ダミーフラグ */
			@JsonProperty("prefecture_dummy_flag")
			private Short prefectureDummyFlag;

			/**
			 * Three values come paired with a dummy flag: first mail, nickname and prefecture.
			 * Each flag is a separate Short under its own snake-case name, and nothing in this
			 * class ties a flag to its value.
			 */
			public String getFirstMail() {
				return firstMail;
			}

			public Short getFirstMailDummyFlag() {
				return firstMailDummyFlag;
			}

			public Short getFirstMailStatus() {
				return firstMailStatus;
			}

			public Short getFirstMailType() {
				return firstMailType;
			}

			public String getLoginId() {
				return loginId;
			}

			public String getNickname() {
				return nickname;
			}

			public Short getNicknameDummyFlag() {
				return nicknameDummyFlag;
			}

			public String getPassword() {
				return password;
			}

			public Short getPrefecture() {
				return prefecture;
			}

			public Short getPrefectureDummyFlag() {
				return prefectureDummyFlag;
			}

			public void setFirstMail(String firstMail) {
				this.firstMail = firstMail;
			}

			public void setFirstMailDummyFlag(Short firstMailDummyFlag) {
				this.firstMailDummyFlag = firstMailDummyFlag;
			}

			public void setFirstMailStatus(Short firstMailStatus) {
				this.firstMailStatus = firstMailStatus;
			}

			public void setFirstMailType(Short firstMailType) {
				this.firstMailType = firstMailType;
			}

			public void setLoginId(String loginId) {
				this.loginId = loginId;
			}

			public void setNickname(String nickname) {
				this.nickname = nickname;
			}

			public void setNicknameDummyFlag(Short nicknameDummyFlag) {
				this.nicknameDummyFlag = nicknameDummyFlag;
			}

			/**
			 * Stores the password as given; only toString hides it.
			 */
			public void setPassword(String password) {
				this.password = password;
			}

			public void setPrefecture(Short prefecture) {
				this.prefecture = prefecture;
			}

			public void setPrefectureDummyFlag(Short prefectureDummyFlag) {
				this.prefectureDummyFlag = prefectureDummyFlag;
			}

			@Override
			public String toString() {
				// Replaces the password with eight asterisks whenever it is set, so this output
				// never shows it. For example, the password abc prints as password=********, while
				// a null password prints as null.
				return "Profile [loginId=" + loginId + ", password="
						+ (password == null ? null : "********") + ", firstMail="
						+ firstMail + ", firstMailType=" + firstMailType + ", firstMailStatus="
						+ firstMailStatus + ", firstMailDummyFlag=" + firstMailDummyFlag
						+ ", nickname=" + nickname + ", nicknameDummyFlag=" + nicknameDummyFlag
						+ ", prefecture=" + prefecture + ", prefectureDummyFlag="
						+ prefectureDummyFlag + "]";
			}
		}

		/**
		 * 身体・運動情報
		 */
		public static class Bodyinfo {
			/** 生年月日 */
			private String birthday;

			/** 生年月日ダミーフラグ */
			@JsonProperty("birthday_dummy_flag")
			private Short birthdayDummyFlag;

			/** 性別 */
			private Short sex;

			/** 性別ダミーフラグ */
			@JsonProperty("sex_dummy_flag")
			private Short sexDummyFlag;

			/** 体重 */
			private Float weight;

			/** 身長 */
			private Float height;

			/** 身長ダミーフラグ */
			@JsonProperty("height_dummy_flag")
			private Short heightDummyFlag;

			/** ウォーキング時平均歩幅 */
			private Integer pace;

			/** ジョギング時平均歩幅 */
			@JsonProperty("jog_pace")
			private Integer jogPace;

			/**
			 * birthday is kept as a String with no format check. weight and height are Float,
			 * while the walking and jogging stride values pace and jogPace are Integer; only
			 * jogPace is renamed, to jog_pace.
			 */
			public String getBirthday() {
				return birthday;
			}

			public Short getBirthdayDummyFlag() {
				return birthdayDummyFlag;
			}

			public Float getHeight() {
				return height;
			}

			public Short getHeightDummyFlag() {
				return heightDummyFlag;
			}

			public Integer getJogPace() {
				return jogPace;
			}

			public Integer getPace() {
				return pace;
			}

			public Short getSex() {
				return sex;
			}

			public Short getSexDummyFlag() {
				return sexDummyFlag;
			}

			public Float getWeight() {
				return weight;
			}

			public void setBirthday(String birthday) {
				this.birthday = birthday;
			}

			public void setBirthdayDummyFlag(Short birthdayDummyFlag) {
				this.birthdayDummyFlag = birthdayDummyFlag;
			}

			/**
			 * Like every field here, height is stored unvalidated, so zero or negative values pass
			 * straight into the JSON.
			 */
			public void setHeight(Float height) {
				this.height = height;
			}

			public void setHeightDummyFlag(Short heightDummyFlag) {
				this.heightDummyFlag = heightDummyFlag;
			}

			public void setJogPace(Integer jogPace) {
				this.jogPace = jogPace;
			}

			public void setPace(Integer pace) {
				this.pace = pace;
			}

			public void setSex(Short sex) {
				this.sex = sex;
			}

			public void setSexDummyFlag(Short sexDummyFlag) {
				this.sexDummyFlag = sexDummyFlag;
			}

			public void setWeight(Float weight) {
				this.weight = weight;
			}

			@Override
			public String toString() {
				// Prints every body field, including birthday and the dummy flags, without
				// masking.
				return "Bodyinfo [birthday=" + birthday + ", birthdayDummyFlag=" + birthdayDummyFlag
						+ ", sex=" + sex + ", sexDummyFlag=" + sexDummyFlag + ", weight=" + weight
						+ ", height=" + height + ", heightDummyFlag=" + heightDummyFlag + ", pace="
						+ pace + ", jogPace=" + jogPace + "]";
			}
		}

		/**
		 * 運動機器情報
		 */
		public static class Equipmentinfo {
			/** デバイス情報 */
			private Deviceinfo[] deviceinfo;

			/**
			 * deviceinfo is an array, so its JSON key holds a list of objects that each carry a
			 * device_id. A null array stays null and prints as null.
			 */
			public Deviceinfo[] getDeviceinfo() {
				return deviceinfo;
			}

			public void setDeviceinfo(Deviceinfo[] deviceinfo) {
				this.deviceinfo = deviceinfo;
			}

			@Override
			public String toString() {
				return "Equipmentinfo [deviceinfo=" + Arrays.toString(deviceinfo) + "]";
			}

			/**
			 * デバイス情報
			 */
			public static class Deviceinfo {
				/** デバイス ID */
				@JsonProperty("device_id")
				private Short deviceId;

				/**
				 * Holds one Short device ID, bound from device_id.
				 */
				public Short getDeviceId() {
					return deviceId;
				}

				public void setDeviceId(Short deviceId) {
					this.deviceId = deviceId;
				}

				@Override
				public String toString() {
					return "Deviceinfo [deviceId=" + deviceId + "]";
				}
			}
		}

	}
}
