/*
 * Carries one card's parsed fields between screens as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order when
 * CREATOR rebuilds the object from an Intent or Bundle. Each date is held twice: as the long that
 * TimeUtils parsed it to and as display text. Gender and nation are held as both a code and a
 * name. Setters fill the bean, as IdCardParseUtils.parse does, while the getters expose only the
 * text forms and the photo.
 */
package cc.lotuscard;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fields read from an ID card, photo included.
 */
public class IdCardBean implements Parcelable {

    private String name;
    private String genderStr;
    /**
     * Numeric code from the Gender enum, with its name held in genderStr; it can only be set, and
     * it travels in the parcel.
     */
    private int gender;
    private int nation;
    private String nationStr;
    /**
     * The birth date as the long returned by TimeUtils.stringTimeToLong; birthday below holds the
     * same date formatted for display.
     */
    private long birthdayLong;
    private String birthday;
    private String address;
    private String number;
    private String company;
    /**
     * The start and end of the validity period are each stored twice, as the parsed long and as
     * formatted text.
     */
    private long limitStartLong;
    private String limitStart;
    private long limitEndLong;
    private String limitEnd;
    /**
     * Decoded from the card's JPEG and left null when the card carried none. It is parceled as a
     * Bitmap, so a large photo adds directly to the size of the Intent that carries the bean.
     */
    private Bitmap photo;

    public IdCardBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * one method without the other shifts every later read. The photo is read with Bitmap's class
     * loader so that readParcelable can rebuild it.
     */
    protected IdCardBean(Parcel in) {
        name = in.readString();
        genderStr = in.readString();
        gender = in.readInt();
        nation = in.readInt();
        nationStr = in.readString();
        birthdayLong = in.readLong();
        birthday = in.readString();
        address = in.readString();
        number = in.readString();
        company = in.readString();
        limitStartLong = in.readLong();
        limitStart = in.readString();
        limitEndLong = in.readLong();
        limitEnd = in.readString();
        photo = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(genderStr);
        dest.writeInt(gender);
        dest.writeInt(nation);
        dest.writeString(nationStr);
        dest.writeLong(birthdayLong);
        dest.writeString(birthday);
        dest.writeString(address);
        dest.writeString(number);
        dest.writeString(company);
        dest.writeLong(limitStartLong);
        dest.writeString(limitStart);
        dest.writeLong(limitEndLong);
        dest.writeString(limitEnd);
        dest.writeParcelable(photo, flags);
    }

    @Override
    public int describeContents() {
        // None of the fields are file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * Android calls this to rebuild beans from a Parcel, for example when a screen reads the card
     * with getParcelableExtra; newArray sizes arrays for parceled lists.
     */
    public static final Creator<IdCardBean> CREATOR = new Creator<IdCardBean>() {
        @Override
        public IdCardBean createFromParcel(Parcel in) {
            return new IdCardBean(in);
        }

        @Override
        public IdCardBean[] newArray(int size) {
            return new IdCardBean[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGenderStr() {
        return genderStr;
    }

    public void setGenderStr(String genderStr) {
        this.genderStr = genderStr;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNation(int nation) {
        this.nation = nation;
    }

    public String getNationStr() {
        return nationStr;
    }

    public void setNationStr(String nationStr) {
        this.nationStr = nationStr;
    }

    public void setBirthdayLong(long birthdayLong) {
        this.birthdayLong = birthdayLong;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setLimitStartLong(long limitStartLong) {
        this.limitStartLong = limitStartLong;
    }

    public String getLimitStart() {
        return limitStart;
    }

    public void setLimitStart(String limitStart) {
        this.limitStart = limitStart;
    }

    public void setLimitEndLong(long limitEndLong) {
        this.limitEndLong = limitEndLong;
    }

    public String getLimitEnd() {
        return limitEnd;
    }

    public void setLimitEnd(String limitEnd) {
        this.limitEnd = limitEnd;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }
}
