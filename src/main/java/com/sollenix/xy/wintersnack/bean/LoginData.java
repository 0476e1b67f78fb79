/*
 * Carries a server reply with its status, info message and user profile, and writes itself to a
 * Parcel so it fits in an Intent. writeToParcel and the Parcel constructor must handle the fields
 * in the same order and with the same types. The nested UserBean goes out through writeParcelable
 * and comes back through its own CREATOR, found with its class loader.
 */
package com.sollenix.xy.wintersnack.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of login, register and user update: the user's profile in user. Parcelled so the login
 * screen can hand it back in its result Intent.
 */
public class LoginData implements Parcelable {

    private String status;
    private String info;
    private UserBean user;

    public LoginData() {
    }

    /**
     * Reads status, info and user in the order writeToParcel writes them.
     */
    protected LoginData(Parcel in) {
        status = in.readString();
        info = in.readString();
        // readParcelable reads the class name that writeParcelable stored and needs a class loader
        // that can find UserBean, so UserBean's own loader is passed.
        user = in.readParcelable(UserBean.class.getClassLoader());
    }

    /**
     * CREATOR is the static field Android looks up to unmarshal a LoginData; newArray only
     * allocates.
     */
    public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
        @Override
        public LoginData createFromParcel(Parcel in) {
            return new LoginData(in);
        }

        @Override
        public LoginData[] newArray(int size) {
            return new LoginData[size];
        }
    };

    public String getInfo() {
        return info;
    }

    public String getStatus() {
        return status;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * The logged-in user. age and reward are numbers; SharedPrefs stores them as text.
     */
    public static class UserBean implements Parcelable {

        private String usersId;
        private String icon;
        /**
         * age and reward are written with writeInt and writeDouble, so their reads must use the
         * matching types, or every later field is misread.
         */
        private int age;
        private String nickname;
        private String mobile;
        private double reward;
        private String sex;
        private String signature;

        public UserBean() {
        }

        /**
         * Mirrors writeToParcel: usersId, icon, age, nickname, mobile, reward, sex, signature.
         */
        protected UserBean(Parcel in) {
            // Six strings surround one int and one double, read in the exact order writeToParcel
            // writes them.
            usersId = in.readString();
            icon = in.readString();
            age = in.readInt();
            nickname = in.readString();
            mobile = in.readString();
            reward = in.readDouble();
            sex = in.readString();
            signature = in.readString();
        }

        public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel in) {
                return new UserBean(in);
            }

            @Override
            public UserBean[] newArray(int size) {
                return new UserBean[size];
            }
        };

        public int getAge() {
            return age;
        }

        public String getIcon() {
            return icon;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNickname() {
            return nickname;
        }

        public double getReward() {
            return reward;
        }

        public String getSex() {
            return sex;
        }

        public String getSignature() {
            return signature;
        }

        public String getUsersId() {
            return usersId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Example: a user with age 30 and reward 2.5 is written as usersId, icon, the int 30,
            // nickname, mobile, the double 2.5, sex and signature.
            dest.writeString(usersId);
            dest.writeString(icon);
            dest.writeInt(age);
            dest.writeString(nickname);
            dest.writeString(mobile);
            dest.writeDouble(reward);
            dest.writeString(sex);
            dest.writeString(signature);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // status and info go first so the constructor reads them before the nested user.
        dest.writeString(status);
        dest.writeString(info);
        // user may be null; it then reads back as null.
        dest.writeParcelable(user, flags);
    }
}
