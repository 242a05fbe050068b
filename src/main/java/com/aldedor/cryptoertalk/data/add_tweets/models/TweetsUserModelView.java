/*
 * Bundles a tweet with its author's profile, an optional retweeted profile, a dislike flag and an
 * int type into one object that Android can pass between components as a Parcel. writeToParcel and
 * the Parcel constructor must handle the same five fields in the same order: tweets, profile,
 * dislike flag, type, retweeted profile.
 */
package com.aldedor.cryptoertalk.data.add_tweets.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

public class TweetsUserModelView implements Parcelable{

    /**
     * Android finds this static field by its CREATOR name when it rebuilds instances; both methods
     * just delegate to the Parcel constructor or allocate an array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public TweetsUserModelView createFromParcel(Parcel source) {
            return new TweetsUserModelView(source);
        }

        @Override
        public TweetsUserModelView[] newArray(int size) {
            return new TweetsUserModelView[size];
        }
    };
    private Tweets tweets;
    private UserProfile profile;
    private boolean isDisliked=false;
    private int type;
    private UserProfile retweetedProfile;

    public TweetsUserModelView() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other makes every later read return the wrong field.
     */
    public TweetsUserModelView(Parcel in){
        this.tweets= (Tweets) in.readValue(TweetOriginal.class.getClassLoader());
        this.profile=(UserProfile) in.readValue(UserProfile.class.getClassLoader());
        // The flag is stored inverted: 0 means disliked and any other value means not disliked,
        // which matches the mapping in writeToParcel.
        this.isDisliked =(in.readInt()==0?true:false);
        this.type=in.readInt();
        this.retweetedProfile= (UserProfile) in.readValue(UserProfile.class.getClassLoader());
    }

    public Tweets getTweets() {
        return tweets;
    }

    public void setTweets(Tweets tweets) {
        this.tweets = tweets;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    public boolean isDisliked() {
        return isDisliked;
    }

    public void setDisliked(boolean disliked) {
        isDisliked = disliked;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public UserProfile getRetweetedProfile() {
        return retweetedProfile;
    }

    public void setRetweetedProfile(UserProfile retweetedProfile) {
        this.retweetedProfile = retweetedProfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.tweets);
        dest.writeValue(this.profile);
        // true is written as 0 and false as 1; the Parcel constructor reverses this, so both sides
        // must change together.
        dest.writeInt(isDisliked?0:1);
        dest.writeInt(this.type);
        dest.writeValue(this.retweetedProfile);
    }
}
