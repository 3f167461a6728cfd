/*
 * Holds the user-information API reply as a tree of mutable beans that Jackson fills from JSON: a
 * mail-settings block and a user block whose nested types carry profile, body, equipment, goal,
 * other and function data. Fields with @JsonProperty read snake_case keys, and the rest bind under
 * their bean name, so renaming a key means changing only the annotation value. Every value is a
 * boxed number, a String or an array, so a key missing from the payload leaves null rather than
 * zero. Each toString calls the nested toString methods in turn, which gives a one-line dump of
 * the whole tree with null for any absent part.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * ユーザ情報取得のAPIレスポンス
 *
 */
public class GetUserInfoResponse extends BaseResponse {
    /**
     * Mail settings bound from the key mailinfo by bean name; stays null when the reply has no
     * such key.
     */
    private Mailinfo mailinfo;

    /**
     * Main user block bound from the key userinfo; profile, body, equipment, goal, other and
     * function sections all hang under it.
     */
    private Userinfo userinfo;

    /**
     * @return mailinfo
     */
    public Mailinfo getMailinfo() {
        // Returns the stored reference itself, so a caller that changes the returned object
        // changes this response as well.
        return mailinfo;
    }

    /**
     * @return userinfo
     */
    public Userinfo getUserinfo() {
        return userinfo;
    }

    /**
     * @param mailinfo
     *            セットする mailinfo
     */
    public void setMailinfo(Mailinfo mailinfo) {
        // Replaces the whole block as given; nothing is copied or checked, and null is accepted.
        this.mailinfo = mailinfo;
    }

    /**
     * @param userinfo
     *            セットする userinfo
     */
    public void setUserinfo(Userinfo userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * Prints userinfo before mailinfo, the reverse of the field order. Whatever BaseResponse holds
     * is left out because super.toString() is not called.
     */
    @Override
    public String toString() {
        return "GetUserInfoResponse [userinfo=" + userinfo + ", mailinfo="
                + mailinfo + "]";
    }

    /**
     * Static nested type, so an instance can be made without an enclosing GetUserInfoResponse. It
     * groups six section objects with two scalar values, userType and admissionDay.
     */
    public static class Userinfo {

        /**
         * Bound from the key profile by bean name; holds the nickname, login, mail, region, icon,
         * homepage and message values.
         */
        private Profile profile;

        /**
         * Bound from the key bodyinfo; birthday, sex, size, pace and related values, each with its
         * own dummy or public flags.
         */
        private Bodyinfo bodyinfo;

        /**
         * Bound from the key equipmentinfo; a device code plus an array of per-device entries.
         */
        private Equipmentinfo equipmentinfo;

        /**
         * Short read from user_type at this level. Otherinfo declares the same key, and the two
         * fields are filled independently, each from its own JSON object, so one may be null while
         * the other is set.
         */
        @JsonProperty(value = "user_type")
        private Short userType;

        /**
         * Bound from the key goalinfo; numeric targets plus a nested sleep time.
         */
        private Goalinfo goalinfo;

        /**
         * Raw string from admission_day with no date parsing, so its format is exactly what the
         * server sent. Otherinfo keeps a separate copy that is filled on its own.
         */
        @JsonProperty(value = "admission_day")
        private String admissionDay;

        /**
         * Bound from the key otherinfo; account metadata such as ids and a premium day.
         */
        private Otherinfo otherinfo;

        /**
         * Bound from the key functioninfo; currently a single sleep_challenge value.
         */
        private Functioninfo functioninfo;

        /**
         * @return profile
         */
        public Profile getProfile() {
            return profile;
        }

        /**
         * @return bodyinfo
         */
        public Bodyinfo getBodyinfo() {
            return bodyinfo;
        }

        /**
         * @return equipmentinfo
         */
        public Equipmentinfo getEquipmentinfo() {
            return equipmentinfo;
        }

        /**
         * @return userType
         */
        public Short getUserType() {
            // Returns the boxed value. Unboxing it to a primitive short throws
            // NullPointerException when user_type was absent from the reply.
            return userType;
        }

        /**
         * @param profile
         *            セットする profile
         */
        public void setProfile(Profile profile) {
            this.profile = profile;
        }

        /**
         * @param bodyinfo
         *            セットする bodyinfo
         */
        public void setBodyinfo(Bodyinfo bodyinfo) {
            this.bodyinfo = bodyinfo;
        }

        /**
         * @param equipmentinfo
         *            セットする equipmentinfo
         */
        public void setEquipmentinfo(Equipmentinfo equipmentinfo) {
            this.equipmentinfo = equipmentinfo;
        }

        /**
         * @param userType
         *            セットする userType
         */
        public void setUserType(Short userType) {
            this.userType = userType;
        }

        /**
         * @return goalinfo
         */
        public Goalinfo getGoalinfo() {
            return goalinfo;
        }

        /**
         * @return admissionDay
         */
        public String getAdmissionDay() {
            // Returned as the same unparsed string that was read, so any date handling belongs to
            // the caller.
            return admissionDay;
        }

        /**
         * @return otherinfo
         */
        public Otherinfo getOtherinfo() {
            return otherinfo;
        }

        /**
         * @return functioninfo
         */
        public Functioninfo getFunctioninfo() {
            return functioninfo;
        }

        /**
         * @param goalinfo
         *            セットする goalinfo
         */
        public void setGoalinfo(Goalinfo goalinfo) {
            this.goalinfo = goalinfo;
        }

        /**
         * @param admissionDay
         *            セットする admissionDay
         */
        public void setAdmissionDay(String admissionDay) {
            this.admissionDay = admissionDay;
        }

        /**
         * @param otherinfo
         *            セットする otherinfo
         */
        public void setOtherinfo(Otherinfo otherinfo) {
            this.otherinfo = otherinfo;
        }

        /**
         * @param functioninfo
         *            セットする functioninfo
         */
        public void setFunctioninfo(Functioninfo functioninfo) {
            this.functioninfo = functioninfo;
        }

        /**
         * Lists the sections in a fixed order that differs from the field order. Each section
         * prints through its own toString, or as null when missing.
         */
        @Override
        public String toString() {
            return "Userinfo [profile=" + profile + ", bodyinfo=" + bodyinfo
                    + ", equipmentinfo=" + equipmentinfo + ", userType="
                    + userType + ", goalinfo=" + goalinfo + ", admissionDay="
                    + admissionDay + ", otherinfo=" + otherinfo
                    + ", functioninfo=" + functioninfo + "]";
        }

        /**
         * Account-facing user details. The nickname, first mail and prefecture each have a Short
         * *DummyFlag companion field, and this class never relates a flag to the value it sits
         * next to.
         */
        public static class Profile {
            private String nickname;

            /**
             * Short from nickname_dummy_flag; stored as a number, not a Boolean, so any code the
             * server sends is kept.
             */
            @JsonProperty(value = "nickname_dummy_flag")
            private Short nicknameDummyFlag;

            /**
             * Login identifier read from login_id as a plain string.
             */
            @JsonProperty(value = "login_id")
            private String loginId;

            /**
             * First mail address as sent. Its type, status and dummy flag arrive under three more
             * keys and are read into the fields below.
             */
            @JsonProperty(value = "first_mail")
            private String firstMail;

            /**
             * Short code from first_mail_type; this class defines no meaning or range for it.
             */
            @JsonProperty(value = "first_mail_type")
            private Short firstMailType;

            /**
             * Short code from first_mail_status, stored unchecked.
             */
            @JsonProperty(value = "first_mail_status")
            private Short firstMailStatus;

            /**
             * Dummy flag for the first address, read from first_mail_dummy_flag.
             */
            @JsonProperty(value = "first_mail_dummy_flag")
            private Short firstMailDummyFlag;

            /**
             * The second address group mirrors the first in type and status, but it has no
             * dummy-flag field.
             */
            @JsonProperty(value = "second_mail")
            private String secondMail;

            /**
             * Short code from second_mail_type, parallel to firstMailType.
             */
            @JsonProperty(value = "second_mail_type")
            private Short secondMailType;

            @JsonProperty(value = "second_mail_status")
            private Short secondMailStatus;

            /**
             * Icon value read as a plain string under the bean name icon.
             */
            private String icon;

            /**
             * Held as a Short code rather than as text. Its companion prefecture_dummy_flag is
             * read into the next field.
             */
            private Short prefecture;

            @JsonProperty(value = "prefecture_dummy_flag")
            private Short prefectureDummyFlag;

            /**
             * Three fixed slots instead of a list, each read from the key of the same name. A
             * fourth homepage would have no field here.
             */
            private String homepage1;

            private String homepage2;

            private String homepage3;

            /**
             * Free-text message bound under the bean name message.
             */
            private String message;

            /**
             * @return nickname
             */
            public String getNickname() {
                return nickname;
            }

            /**
             * @return nicknameDummyFlag
             */
            public Short getNicknameDummyFlag() {
                // Returns null when the flag key was missing, so comparisons need a null check
                // before unboxing.
                return nicknameDummyFlag;
            }

            /**
             * @return loginId
             */
            public String getLoginId() {
                return loginId;
            }

            /**
             * @return firstMail
             */
            public String getFirstMail() {
                return firstMail;
            }

            /**
             * @return firstMailType
             */
            public Short getFirstMailType() {
                return firstMailType;
            }

            /**
             * @return firstMailStatus
             */
            public Short getFirstMailStatus() {
                return firstMailStatus;
            }

            /**
             * @return firstMailDummyFlag
             */
            public Short getFirstMailDummyFlag() {
                return firstMailDummyFlag;
            }

            /**
             * @return secondMail
             */
            public String getSecondMail() {
                return secondMail;
            }

            /**
             * @return secondMailType
             */
            public Short getSecondMailType() {
                return secondMailType;
            }

            /**
             * @return secondMailStatus
             */
            public Short getSecondMailStatus() {
                return secondMailStatus;
            }

            /**
             * @return icon
             */
            public String getIcon() {
                return icon;
            }

            /**
             * @return prefecture
             */
            public Short getPrefecture() {
                return prefecture;
            }

            /**
             * @return prefectureDummyFlag
             */
            public Short getPrefectureDummyFlag() {
                return prefectureDummyFlag;
            }

            /**
             * @return homepage1
             */
            public String getHomepage1() {
                return homepage1;
            }

            /**
             * @return homepage2
             */
            public String getHomepage2() {
                return homepage2;
            }

            /**
             * @return homepage3
             */
            public String getHomepage3() {
                return homepage3;
            }

            /**
             * @return message
             */
            public String getMessage() {
                return message;
            }

            /**
             * @param nickname
             *            セットする nickname
             */
            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            /**
             * @param nicknameDummyFlag
             *            セットする nicknameDummyFlag
             */
            public void setNicknameDummyFlag(Short nicknameDummyFlag) {
                this.nicknameDummyFlag = nicknameDummyFlag;
            }

            /**
             * @param loginId
             *            セットする loginId
             */
            public void setLoginId(String loginId) {
                this.loginId = loginId;
            }

            /**
             * @param firstMail
             *            セットする firstMail
             */
            public void setFirstMail(String firstMail) {
                this.firstMail = firstMail;
            }

            /**
             * @param firstMailType
             *            セットする firstMailType
             */
            public void setFirstMailType(Short firstMailType) {
                this.firstMailType = firstMailType;
            }

            /**
             * @param firstMailStatus
             *            セットする firstMailStatus
             */
            public void setFirstMailStatus(Short firstMailStatus) {
                this.firstMailStatus = firstMailStatus;
            }

            /**
             * @param firstMailDummyFlag
             *            セットする firstMailDummyFlag
             */
            public void setFirstMailDummyFlag(Short firstMailDummyFlag) {
                this.firstMailDummyFlag = firstMailDummyFlag;
            }

            /**
             * @param secondMail
             *            セットする secondMail
             */
            public void setSecondMail(String secondMail) {
                this.secondMail = secondMail;
            }

            /**
             * @param secondMailType
             *            セットする secondMailType
             */
            public void setSecondMailType(Short secondMailType) {
                this.secondMailType = secondMailType;
            }

            /**
             * @param secondMailStatus
             *            セットする secondMailStatus
             */
            public void setSecondMailStatus(Short secondMailStatus) {
                this.secondMailStatus = secondMailStatus;
            }

            /**
             * @param icon
             *            セットする icon
             */
            public void setIcon(String icon) {
                this.icon = icon;
            }

            /**
             * @param prefecture
             *            セットする prefecture
             */
            public void setPrefecture(Short prefecture) {
                this.prefecture = prefecture;
            }

            /**
             * @param prefectureDummyFlag
             *            セットする prefectureDummyFlag
             */
            public void setPrefectureDummyFlag(Short prefectureDummyFlag) {
                this.prefectureDummyFlag = prefectureDummyFlag;
            }

            /**
             * @param homepage1
             *            セットする homepage1
             */
            public void setHomepage1(String homepage1) {
                this.homepage1 = homepage1;
            }

            /**
             * @param homepage2
             *            セットする homepage2
             */
            public void setHomepage2(String homepage2) {
                this.homepage2 = homepage2;
            }

            /**
             * @param homepage3
             *            セットする homepage3
             */
            public void setHomepage3(String homepage3) {
                this.homepage3 = homepage3;
            }

            /**
             * @param message
             *            セットする message
             */
            public void setMessage(String message) {
                this.message = message;
            }

            @Override
            public String toString() {
                // Includes every Profile field in declaration order, the mail addresses and login
                // id among them.
                return "Profile [nickname=" + nickname
                        + ", nicknameDummyFlag=" + nicknameDummyFlag
                        + ", loginId=" + loginId + ", firstMail=" + firstMail
                        + ", firstMailType=" + firstMailType
                        + ", firstMailStatus=" + firstMailStatus
                        + ", firstMailDummyFlag=" + firstMailDummyFlag
                        + ", secondMail=" + secondMail + ", secondMailType="
                        + secondMailType + ", secondMailStatus="
                        + secondMailStatus + ", icon=" + icon + ", prefecture="
                        + prefecture + ", prefectureDummyFlag="
                        + prefectureDummyFlag + ", homepage1=" + homepage1
                        + ", homepage2=" + homepage2 + ", homepage3="
                        + homepage3 + ", message=" + message + "]";
            }
        }

        /**
         * Target values: goal_sys, goal_dia, goal_step and goal_calorie as Integers, goal_weight
         * as a Float, and a nested sleep time object.
         */
        public static class Goalinfo {

            /**
             * Integer from goal_sys; null when the key is absent.
             */
            @JsonProperty(value = "goal_sys")
            private Integer goalSys;

            /**
             * Integer from goal_dia; null when the key is absent.
             */
            @JsonProperty(value = "goal_dia")
            private Integer goalDia;

            /**
             * Float from goal_weight, so a decimal such as 55.5 keeps its fraction, though only to
             * float precision.
             */
            @JsonProperty(value = "goal_weight")
            private Float goalWeight;

            /**
             * Integer from goal_step; JSON values beyond the int range cannot fit this field.
             */
            @JsonProperty(value = "goal_step")
            private Integer goalStep;

            @JsonProperty(value = "goal_calorie")
            private Integer goalCalorie;

            /**
             * Nested object with separate hour and min fields rather than a time string.
             */
            @JsonProperty(value = "goal_sleep_datetime")
            private GoalSleepDatetime goalSleepDatetime;

            /**
             * @return goalSys
             */
            public Integer getGoalSys() {
                return goalSys;
            }

            /**
             * @return goalDia
             */
            public Integer getGoalDia() {
                return goalDia;
            }

            /**
             * @return goalWeight
             */
            public Float getGoalWeight() {
                return goalWeight;
            }

            /**
             * @return goalStep
             */
            public Integer getGoalStep() {
                return goalStep;
            }

            /**
             * @return goalCalorie
             */
            public Integer getGoalCalorie() {
                return goalCalorie;
            }

            /**
             * @return goalSleepDatetime
             */
            public GoalSleepDatetime getGoalSleepDatetime() {
                // Returns the nested object itself; null when goal_sleep_datetime was absent.
                return goalSleepDatetime;
            }

            /**
             * @param goalSys
             *            セットする goalSys
             */
            public void setGoalSys(Integer goalSys) {
                this.goalSys = goalSys;
            }

            /**
             * @param goalDia
             *            セットする goalDia
             */
            public void setGoalDia(Integer goalDia) {
                this.goalDia = goalDia;
            }

            /**
             * @param goalWeight
             *            セットする goalWeight
             */
            public void setGoalWeight(Float goalWeight) {
                this.goalWeight = goalWeight;
            }

            /**
             * @param goalStep
             *            セットする goalStep
             */
            public void setGoalStep(Integer goalStep) {
                this.goalStep = goalStep;
            }

            /**
             * @param goalCalorie
             *            セットする goalCalorie
             */
            public void setGoalCalorie(Integer goalCalorie) {
                this.goalCalorie = goalCalorie;
            }

            /**
             * @param goalSleepDatetime
             *            セットする goalSleepDatetime
             */
            public void setGoalSleepDatetime(GoalSleepDatetime goalSleepDatetime) {
                this.goalSleepDatetime = goalSleepDatetime;
            }

            @Override
            public String toString() {
                // Prints the nested sleep time through GoalSleepDatetime.toString, giving for
                // example goalSleepDatetime=GoalSleepDatetime [hour=23, min=30].
                return "Goalinfo [goalSys=" + goalSys + ", goalDia=" + goalDia
                        + ", goalWeight=" + goalWeight + ", goalStep="
                        + goalStep + ", goalCalorie=" + goalCalorie
                        + ", goalSleepDatetime=" + goalSleepDatetime + "]";
            }

            /**
             * Sleep target split into two Integers. No range is enforced, so values such as hour
             * 25 and min 70 would be stored as given.
             */
            public static class GoalSleepDatetime {
                /**
                 * Hour part bound by bean name from the key hour.
                 */
                private Integer hour;

                /**
                 * Minute part bound by bean name from the key min.
                 */
                private Integer min;

                /**
                 * @return hour
                 */
                public Integer getHour() {
                    return hour;
                }

                /**
                 * @return min
                 */
                public Integer getMin() {
                    return min;
                }

                /**
                 * @param hour
                 *            セットする hour
                 */
                public void setHour(Integer hour) {
                    this.hour = hour;
                }

                /**
                 * @param min
                 *            セットする min
                 */
                public void setMin(Integer min) {
                    this.min = min;
                }

                @Override
                public String toString() {
                    // Missing parts print as null, e.g. GoalSleepDatetime [hour=7, min=null].
                    return "GoalSleepDatetime [hour=" + hour + ", min=" + min
                            + "]";
                }
            }
        }

        /**
         * Device data: one Short device value plus an array of per-device entries read from the
         * key deviceinfo.
         */
        public static class Equipmentinfo {
            /**
             * Short code bound by bean name from the key device; this class gives it no meaning.
             */
            private Short device;

            /**
             * Array rather than List. It is null when the key is absent and has length 0 when the
             * JSON holds [], and callers must tell these apart before looping.
             */
            private Deviceinfo[] deviceinfo;

            /**
             * @return device
             */
            public Short getDevice() {
                return device;
            }

            /**
             * @return deviceinfo
             */
            public Deviceinfo[] getDeviceinfo() {
                // Hands out the array itself, so writing into it changes this object.
                return deviceinfo;
            }

            /**
             * @param device
             *            セットする device
             */
            public void setDevice(Short device) {
                this.device = device;
            }

            /**
             * @param deviceinfo
             *            セットする deviceinfo
             */
            public void setDeviceinfo(Deviceinfo[] deviceinfo) {
                // Stores the caller's array without copying, so later changes to that array show
                // up here.
                this.deviceinfo = deviceinfo;
            }

            @Override
            public String toString() {
                // Arrays.toString prints each Deviceinfo through its own toString and gives "null"
                // for a null array. Plain concatenation would print only the array's type and hash
                // code.
                return "Equipmentinfo [device=" + device + ", deviceinfo="
                        + Arrays.toString(deviceinfo) + "]";
            }

            /**
             * One device entry: id and type as Shorts, an Integer number, and part number and
             * local name as strings.
             */
            public static class Deviceinfo {
                /**
                 * Short read from device_id, so only values from -32768 to 32767 fit.
                 */
                @JsonProperty(value = "device_id")
                private Short deviceId;

                /**
                 * Short code from device_type, stored without interpretation.
                 */
                @JsonProperty(value = "device_type")
                private Short deviceType;

                /**
                 * Integer bound by bean name from the key number.
                 */
                private Integer number;

                /**
                 * Part number kept as a string, so any leading zeros or letters survive.
                 */
                @JsonProperty(value = "part_number")
                private String partNumber;

                /**
                 * Name string read from local_name.
                 */
                @JsonProperty(value = "local_name")
                private String localName;

                /**
                 * @return deviceId
                 */
                public Short getDeviceId() {
                    return deviceId;
                }

                /**
                 * @return deviceType
                 */
                public Short getDeviceType() {
                    return deviceType;
                }

                /**
                 * @return number
                 */
                public Integer getNumber() {
                    return number;
                }

                /**
                 * @return partNumber
                 */
                public String getPartNumber() {
                    return partNumber;
                }

                /**
                 * @return localName
                 */
                public String getLocalName() {
                    return localName;
                }

                /**
                 * @param deviceId
                 *            セットする deviceId
                 */
                public void setDeviceId(Short deviceId) {
                    this.deviceId = deviceId;
                }

                /**
                 * @param deviceType
                 *            セットする deviceType
                 */
                public void setDeviceType(Short deviceType) {
                    this.deviceType = deviceType;
                }

                /**
                 * @param number
                 *            セットする number
                 */
                public void setNumber(Integer number) {
                    this.number = number;
                }

                /**
                 * @param partNumber
                 *            セットする partNumber
                 */
                public void setPartNumber(String partNumber) {
                    this.partNumber = partNumber;
                }

                /**
                 * @param localName
                 *            セットする localName
                 */
                public void setLocalName(String localName) {
                    this.localName = localName;
                }

                @Override
                public String toString() {
                    // Prints all five fields in declaration order, with null for any missing key.
                    return "Deviceinfo [deviceId=" + deviceId + ", deviceType="
                            + deviceType + ", number=" + number
                            + ", partNumber=" + partNumber + ", localName="
                            + localName + "]";
                }
            }
        }

        /**
         * Body data: birthday, sex, weight, height, two pace values, basal metabolism and blood
         * type, plus dummy flags for birthday, sex and height and public settings for birthday and
         * sex.
         */
        public static class Bodyinfo {
            /**
             * Raw birthday string with no date parsing or format check.
             */
            private String birthday;

            @JsonProperty(value = "birthday_dummy_flag")
            private Short birthdayDummyFlag;

            /**
             * Short from public_birthday, not a Boolean, so it holds whatever numeric code the
             * server uses.
             */
            @JsonProperty(value = "public_birthday")
            private Short publicBirthday;

            /**
             * Sex as a Short code bound by bean name; its meaning is not defined in this class.
             */
            private Short sex;

            @JsonProperty(value = "sex_dummy_flag")
            private Short sexDummyFlag;

            /**
             * Public setting for sex, read from public_sex as a Short.
             */
            @JsonProperty(value = "public_sex")
            private Short publicSex;

            /**
             * Float bound by bean name from the key weight, so decimals keep their fraction to
             * float precision.
             */
            private Float weight;

            /**
             * Float bound from the key height; its dummy flag is read separately into
             * heightDummyFlag.
             */
            private Float height;

            @JsonProperty(value = "height_dummy_flag")
            private Short heightDummyFlag;

            /**
             * Integer bound by bean name from the key pace. jogPace below is a separate value read
             * from jog_pace.
             */
            private Integer pace;

            @JsonProperty(value = "jog_pace")
            private Integer jogPace;

            /**
             * Integer from basal_metabolism; null when absent.
             */
            @JsonProperty(value = "basal_metabolism")
            private Integer basalMetabolism;

            /**
             * Blood type as a Short code from blood_type.
             */
            @JsonProperty(value = "blood_type")
            private Short bloodType;

            /**
             * @return birthday
             */
            public String getBirthday() {
                return birthday;
            }

            /**
             * @return birthdayDummyFlag
             */
            public Short getBirthdayDummyFlag() {
                return birthdayDummyFlag;
            }

            /**
             * @return publicBirthday
             */
            public Short getPublicBirthday() {
                return publicBirthday;
            }

            /**
             * @return sex
             */
            public Short getSex() {
                return sex;
            }

            /**
             * @return sexDummyFlag
             */
            public Short getSexDummyFlag() {
                return sexDummyFlag;
            }

            /**
             * @return publicSex
             */
            public Short getPublicSex() {
                return publicSex;
            }

            /**
             * @return weight
             */
            public Float getWeight() {
                return weight;
            }

            /**
             * @return height
             */
            public Float getHeight() {
                return height;
            }

            /**
             * @return heightDummyFlag
             */
            public Short getHeightDummyFlag() {
                return heightDummyFlag;
            }

            /**
             * @return pace
             */
            public Integer getPace() {
                return pace;
            }

            /**
             * @return jogPace
             */
            public Integer getJogPace() {
                return jogPace;
            }

            /**
             * @return basalMetabolism
             */
            public Integer getBasalMetabolism() {
                return basalMetabolism;
            }

            /**
             * @return bloodType
             */
            public Short getBloodType() {
                return bloodType;
            }

            /**
             * @param birthday
             *            セットする birthday
             */
            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }

            /**
             * @param birthdayDummyFlag
             *            セットする birthdayDummyFlag
             */
            public void setBirthdayDummyFlag(Short birthdayDummyFlag) {
                this.birthdayDummyFlag = birthdayDummyFlag;
            }

            /**
             * @param publicBirthday
             *            セットする publicBirthday
             */
            public void setPublicBirthday(Short publicBirthday) {
                this.publicBirthday = publicBirthday;
            }

            /**
             * @param sex
             *            セットする sex
             */
            public void setSex(Short sex) {
                this.sex = sex;
            }

            /**
             * @param sexDummyFlag
             *            セットする sexDummyFlag
             */
            public void setSexDummyFlag(Short sexDummyFlag) {
                this.sexDummyFlag = sexDummyFlag;
            }

            /**
             * @param publicSex
             *            セットする publicSex
             */
            public void setPublicSex(Short publicSex) {
                this.publicSex = publicSex;
            }

            /**
             * @param weight
             *            セットする weight
             */
            public void setWeight(Float weight) {
                this.weight = weight;
            }

            /**
             * @param height
             *            セットする height
             */
            public void setHeight(Float height) {
                this.height = height;
            }

            /**
             * @param heightDummyFlag
             *            セットする heightDummyFlag
             */
            public void setHeightDummyFlag(Short heightDummyFlag) {
                this.heightDummyFlag = heightDummyFlag;
            }

            /**
             * @param pace
             *            セットする pace
             */
            public void setPace(Integer pace) {
                this.pace = pace;
            }

            /**
             * @param jogPace
             *            セットする jogPace
             */
            public void setJogPace(Integer jogPace) {
                this.jogPace = jogPace;
            }

            /**
             * @param basalMetabolism
             *            セットする basalMetabolism
             */
            public void setBasalMetabolism(Integer basalMetabolism) {
                this.basalMetabolism = basalMetabolism;
            }

            /**
             * @param bloodType
             *            セットする bloodType
             */
            public void setBloodType(Short bloodType) {
                this.bloodType = bloodType;
            }

            @Override
            public String toString() {
                // Prints every Bodyinfo field in declaration order.
                return "Bodyinfo [birthday=" + birthday + ", birthdayDummyFlag="
                        + birthdayDummyFlag + ", publicBirthday="
                        + publicBirthday + ", sex=" + sex + ", sexDummyFlag="
                        + sexDummyFlag + ", publicSex=" + publicSex
                        + ", weight=" + weight + ", height=" + height
                        + ", heightDummyFlag=" + heightDummyFlag + ", pace="
                        + pace + ", jogPace=" + jogPace + ", basalMetabolism="
                        + basalMetabolism + ", bloodType=" + bloodType + "]";
            }
        }

        /**
         * Account metadata: user type and admission day again, plus premium day, a numeric user id
         * and a user_hash_id string.
         */
        public static class Otherinfo {
            /**
             * Separate from Userinfo.userType; filled only from user_type inside the otherinfo
             * object.
             */
            @JsonProperty(value = "user_type")
            private Short userType;

            @JsonProperty(value = "admission_day")
            private String admissionDay;

            /**
             * Raw string from premium_day with no date parsing; null when absent.
             */
            @JsonProperty(value = "premium_day")
            private String premiumDay;

            /**
             * Integer from user_id. The string key user_hash_id is held separately in userHashId,
             * and nothing here ties the two together.
             */
            @JsonProperty(value = "user_id")
            private Integer userId;

            @JsonProperty(value = "user_hash_id")
            private String userHashId;

            /**
             * @return userType
             */
            public Short getUserType() {
                return userType;
            }

            /**
             * @return admissionDay
             */
            public String getAdmissionDay() {
                return admissionDay;
            }

            /**
             * @return premiumDay
             */
            public String getPremiumDay() {
                return premiumDay;
            }

            /**
             * @return userId
             */
            public Integer getUserId() {
                return userId;
            }

            /**
             * @return userHashId
             */
            public String getUserHashId() {
                return userHashId;
            }

            /**
             * @param userType
             *            セットする userType
             */
            public void setUserType(Short userType) {
                this.userType = userType;
            }

            /**
             * @param admissionDay
             *            セットする admissionDay
             */
            public void setAdmissionDay(String admissionDay) {
                this.admissionDay = admissionDay;
            }

            /**
             * @param premiumDay
             *            セットする premiumDay
             */
            public void setPremiumDay(String premiumDay) {
                this.premiumDay = premiumDay;
            }

            /**
             * @param userId
             *            セットする userId
             */
            public void setUserId(Integer userId) {
                this.userId = userId;
            }

            /**
             * @param userHashId
             *            セットする userHashId
             */
            public void setUserHashId(String userHashId) {
                this.userHashId = userHashId;
            }

            @Override
            public String toString() {
                // Prints the ids and days exactly as stored, including nulls.
                return "Otherinfo [userType=" + userType + ", admissionDay="
                        + admissionDay + ", premiumDay=" + premiumDay
                        + ", userId=" + userId + ", userHashId=" + userHashId
                        + "]";
            }
        }

        /**
         * Feature settings object, currently only a Short read from sleep_challenge.
         */
        public static class Functioninfo {
            @JsonProperty(value = "sleep_challenge")
            private Short sleepChallenge;

            /**
             * @return sleepChallenge
             */
            public Short getSleepChallenge() {
                return sleepChallenge;
            }

            /**
             * @param sleepChallenge
             *            セットする sleepChallenge
             */
            public void setSleepChallenge(Short sleepChallenge) {
                this.sleepChallenge = sleepChallenge;
            }

            @Override
            public String toString() {
                // Prints the single value, e.g. Functioninfo [sleepChallenge=1].
                return "Functioninfo [sleepChallenge=" + sleepChallenge + "]";
            }
        }
    }

    public static class Mailinfo {
        /**
         * Short from mail_magazine. app_mail_magazine below is a distinct key with its own field.
         */
        @JsonProperty(value = "mail_magazine")
        private Short mailMagazine;

        /**
         * Short bound by bean name from the key reply.
         */
        private Short reply;

        @JsonProperty(value = "app_mail_magazine")
        private Short appMailMagazine;

        /**
         * @return appMailMagazine
         */
        public Short getAppMailMagazine() {
            return appMailMagazine;
        }

        /**
         * @return mailMagazine
         */
        public Short getMailMagazine() {
            return mailMagazine;
        }

        /**
         * @return reply
         */
        public Short getReply() {
            return reply;
        }

        /**
         * @param appMailMagazine
         *            セットする appMailMagazine
         */
        public void setAppMailMagazine(Short appMailMagazine) {
            this.appMailMagazine = appMailMagazine;
        }

        /**
         * @param mailMagazine
         *            セットする mailMagazine
         */
        public void setMailMagazine(Short mailMagazine) {
            this.mailMagazine = mailMagazine;
        }

        /**
         * @param reply
         *            セットする reply
         */
        public void setReply(Short reply) {
            this.reply = reply;
        }

        @Override
        public String toString() {
            // Prints the fields in declaration order, not in the order of the accessors above.
            return "Mailinfo [mailMagazine=" + mailMagazine + ", reply="
                    + reply + ", appMailMagazine=" + appMailMagazine + "]";
        }
    }

}
