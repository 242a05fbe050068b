/*
 * Posts a tweet: it collects the text, up to four image URIs or one video URI, uploads any media
 * under the author's user ID, and then stores a tweet record. When the tweet's key comes back, it
 * fans out from there. Mentioned users get notifications, hashtags get their counters and tweet-ID
 * lists updated, the author's own tweet list and timeline get the key, and so does each follower's
 * timeline. The view hears of success once every follower has been handled, or at once if there
 * are none. setUserProfile must be called before submitting, because the uploads and the tweet
 * record read myProfile. Nested observers share progress through fields such as tweetKey,
 * uploadCount, imagesUrls and updateTimeline.
 */
package com.aldedor.cryptoertalk.add_tweets;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.aldedor.cryptoertalk.data.add_tweets.AddTweetsDataSource;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTag;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetOriginal;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserNames;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.notifications.NotificationType;
import com.aldedor.cryptoertalk.utils.Utils;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.StorageMetadata;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddTweetsPresenter implements AddTweetsContract.Presenter {


    private UserDataSource userDataRepo;
    private UserProfile myProfile;
    private CompositeDisposable mDisposable;
    private AddTweetsContract.View mView;
    private AddTweetsDataSource addTweetsRepo;
    /**
     * Tags parsed from the tweet text are appended here, and checkHashTagTitleExist reads them
     * back by position.
     */
    private List<String> hashTags = new ArrayList<>();
    /**
     * Download URLs of the uploaded images; each submit that has images replaces this list with an
     * empty one.
     */
    private List<String> imagesUrls = new ArrayList<>();
    Tweets tweets;
    /**
     * Bare user names, handed to the view's adapter once loading completes.
     */
    private List<String> lstUserName = new ArrayList<>();
    /**
     * Name and ID pairs, which are used to turn a mentioned name into a user ID.
     */
    private List<UserNames> userNamesList = new ArrayList<>();
    /**
     * Names mentioned in the tweet, as passed to btnSubmitClicked.
     */
    private List<String> mentions = new ArrayList<>();
    /**
     * Key of the newly stored tweet. It is set before any fan-out step runs, and each observer in
     * insertTweet reads it.
     */
    private String tweetKey = null;
    /**
     * Number of followers handled so far for the current tweet; it is compared against the
     * follower count.
     */
    private int updateTimeline = 0;
    /**
     * Number of image uploads that have finished or failed to decode during the current submit.
     */
    private int uploadCount = 0;
    /**
     * Set to true and never back to false, so addTweetsSuccessfully reaches the view at most once
     * per presenter.
     */
    boolean tweetsAddeddSuccessfully = false;
    /**
     * Picked images, capped at four by addImage; null means none have been picked.
     */
    ArrayList<Uri> imagePaths;


    /**
     * When non-null, submitting uploads this video and ignores any picked images.
     */
    Uri videoUri;


    public AddTweetsPresenter(AddTweetsContract.View View,
                              AddTweetsDataSource repository,
                              UserDataSource userDataSource) {
        this.mView = View;
        this.addTweetsRepo = repository;
        this.userDataRepo = userDataSource;
        this.mDisposable = new CompositeDisposable();
        // Registers this presenter with its view so the view can forward user actions to it.
        this.mView.setPresenter(this);

    }


    @Override
    public void unSubscribe() {
        // clear disposes whatever the composite holds, but the composite itself stays usable.
        mDisposable.clear();
    }

    @Override
    public void start() {

        // Each emitted name is added to both lists. The adapter is set only on completion, and an
        // error is ignored, which leaves the adapter unset.
        userDataRepo.getUserNames(new DisposableObserver<UserNames>() {
            @Override
            public void onNext(UserNames userNames) {
                lstUserName.add(userNames.getUserName());
                userNamesList.add(userNames);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                mView.setUserNamesAdapter(lstUserName);
            }
        });

        // Called right after subscribing, without waiting for the user names to finish loading.
        mView.getArgumets();

    }

    @Override
    public void setUserProfile(UserProfile userProfile) {
        this.myProfile = userProfile;
    }

    @Override
    public void setImages(ArrayList<String> paths) {
        // Each path goes through addImage, so the four-image cap applies and any extra paths are
        // dropped.
        for (String path : paths) {
            addImage(Uri.fromFile(new File(path)));
        }
    }

    @Override
    public void btnSubmitClicked(String text, boolean hasMedia, Uri videoPath, ArrayList<String> paths, Context context, List<String> people) {

        // Text is required even when media is attached.
        if (text == null || text.isEmpty()) {
            mView.showTweetEmptyError();
        } else {

            mView.showProgressDialog();
            mentions = people;
            // A video takes precedence, so picked images are not uploaded alongside it.
            if(videoUri != null) {
                uploadVideo(videoUri, text);
            }else {
                if (imagePaths != null) {
                    // Counters are reset for this submit, because the upload callbacks compare
                    // uploadCount with the image total.
                    uploadCount = 0;
                    imagesUrls = new ArrayList<>();
                    for (Uri uri : imagePaths) {
                        try {
                            // Decodes the full-size bitmap through the content resolver; this can
                            // throw IOException for an unreadable URI.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            // The upload name is the URI text from its last '/', keeping the
                            // slash. Each image is re-encoded as JPEG at quality 100 before
                            // upload. An image that throws IOException is skipped but still
                            // counted, so the tweet is inserted with the other images.
                            uploadPhoto(baos.toByteArray(), uri.toString().substring(uri.toString().lastIndexOf("/")), text, imagePaths.size());
                        } catch (IOException e) {
                            e.printStackTrace();
                            uploadCount++;
                            if (uploadCount == imagePaths.size()) {
                                insertTweet(text, imagesUrls, null);
                            }
                        }
                    }
                } else {
                    // No media was picked, so the tweet is stored as text only.
                    insertTweet(text, null, null);
                }
            }

        }

    }


    @Override
    public void uploadMediaClicked() {
        mView.checkAccessStoragePermission();
    }

    @Override
    public void accessStoragePermissiongGranted() {
        mView.getStoredImages();
    }

    @Override
    public void accessStroagePermissionNotGranted() {
        mView.showAcessStoragePermissionNotGrantedError();
    }

    @Override
    public void showStoredImages(String[] storedImages, String tweet) {
        mView.showPickMediaDialog(storedImages, tweet);
    }

    @Override
    public void addImage(Uri uri) {
        // Created on first use, which lets setImages and the picker share one list.
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        // A fifth or later image is dropped, but the view is still refreshed with the current
        // list.
        if (imagePaths.size() < 4) {
            imagePaths.add(uri);
        }

        mView.showTweetImages(imagePaths);
    }

    @Override
    public void setTextTweet(String tweet) {
        mView.showTextTweet(tweet);
    }

    @Override
    public void setVideoUri(Uri uri) {
        // Stored for btnSubmitClicked, and shown in the view right away.
        videoUri = uri;
        mView.showVideo(uri);
    }


    private void uploadPhoto(byte[] imageByteArray, String imageName, String tweetText, int imageCount) {

        // Images go through the profile-image upload, stored under the author's user ID; each
        // emitted URI is the uploaded file's URL.
        userDataRepo.uploadProfileImages(imageByteArray, imageName, myProfile.getUserID(), new DisposableObserver<Uri>() {
            @Override
            public void onNext(Uri uri) {
                imagesUrls.add(uri.toString());
            }

            @Override
            public void onError(Throwable e) {
                // A failed upload is not counted, so uploadCount never reaches imageCount and no
                // tweet is stored for this submit.
                mView.hideProgressDialog();
                mView.showUploadProfileError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Completions are counted across all photos; the tweet is written only when the
                // count reaches imageCount. Then imagesUrls holds every URL, in completion order
                // rather than pick order. Each submit starts uploadCount and imagesUrls afresh.
                uploadCount++;
                if (uploadCount == imageCount) {
                    insertTweet(tweetText, imagesUrls, null);
                }
            }
        });
    }

    private void uploadVideo(Uri videoUri , String text) {
        // The content type is fixed to MP4 whatever file the URI points to.
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType("video/mp4")
                .build();
        userDataRepo.uploadVideo(videoUri , metadata , myProfile.getUserID(), new DisposableObserver<Uri>() {
            @Override
            public void onNext(Uri uri) {
                // The tweet is stored as soon as the upload emits its URL, carrying only the video
                // path.
                insertTweet(text ,null, uri.toString());
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showUploadProfileError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Builds the tweet record and then chains all the storage steps; imagePaths here is the list
     * of uploaded URLs, not the picked URIs.
     */
    private void insertTweet(String text, List<String> imagePaths, String videoPath) {
        TweetOriginal tweetOriginal = new TweetOriginal();
        tweetOriginal.setTweetsContent(text);
        // ServerValue.TIMESTAMP is a Firebase placeholder that the server replaces with its own
        // time when the record is written.
        tweetOriginal.setCreationTime(ServerValue.TIMESTAMP);
        tweetOriginal.setUserID(myProfile.getUserID());
        // Images win over video. An empty image list with no video gives a text-only tweet with
        // containsMedia left at its default.
        if (imagePaths != null && imagePaths.size() > 0) {
            tweetOriginal.setImagesPath(imagePaths);
            tweetOriginal.setContainsMedia(true);
        } else if (videoPath != null){

            tweetOriginal.setVideoPath(videoPath);
            tweetOriginal.setContainsMedia(true);
        }


        // Replaces the field that the mention observer reads when it builds notifications.
        tweets = new Tweets();
        tweets.setTweetOriginal(tweetOriginal);


        /***
         *  Initializing Mention Iterator Obeserver
         */
        final DisposableObserver mentionObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {


                // The tweet ID is known only after insertion, so it is copied into the shared
                // record here before the notification is built.
                tweets.getTweetOriginal().setTweetsID(tweetKey);

                TweetsUserModelView tweetsUserModelView = new TweetsUserModelView();
                tweetsUserModelView.setTweets(tweets);
                tweetsUserModelView.setType(0);
                tweetsUserModelView.setProfile(myProfile);
                // One notification goes out for each mentioned user whose profile lookup emits.
                Utils.sendTweetMentionNotification(profile.getUserID(), profile.getNotificationsID(),
                        tweetsUserModelView, NotificationType.MENTION.toString());
            }


            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        /**
         *  Initialzing Update Timeline Observer
         */
        final DisposableObserver updateTimeLineObserver = new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.addTweetsError(e.getMessage());

            }

            @Override
            public void onComplete() {
                // updateTimeline is raised as each timeline write finishes, or at once for a
                // follower with no profile. Success fires only once the count equals the follower
                // total.
                updateTimeline++;
                // With three followers, the third completion makes the count 3 and fires success;
                // resetting the counter to 0 lets a later tweet start fresh.
                if (updateTimeline == myProfile.getLstOfFollowers().size()) {
                    updateTimeline = 0;
                    mView.inserWatchListTimeLineTweet(text, tweetKey);
                    mView.hideProgressDialog();
                    if (!tweetsAddeddSuccessfully) {
                        tweetsAddeddSuccessfully = true;
                        mView.addTweetsSuccessfully();
                    }
                }
            }

        };


        /*** Initializing Update Followers Profile Here Observer
         */

        final DisposableObserver updateFollowersProfile = new DisposableObserver<UserProfile>() {

            @Override
            public void onNext(UserProfile profile) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (profile == null) {
                    // Calling onComplete by hand counts this follower, so the total can still be
                    // reached.
                    updateTimeLineObserver.onComplete();
                    return;
                }
                List<String> tweetsList;
                if (profile.getTweetsTimeLine() == null) {
                    tweetsList = new ArrayList<>();
                } else {
                    tweetsList = profile.getTweetsTimeLine();
                }
                // Timelines are kept newest first, so the key goes to index 0.
                tweetsList.add(0, tweetKey);

                profile.setTweetsTimeLine(tweetsList);
                // Writes the follower's whole updated timeline list back under that follower's ID.
                userDataRepo.UpdateTimeLineTweets(tweetsList, profile.getUserID(), updateTimeLineObserver);

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.addTweetsError(e.getMessage());
            }
        };


        /***
         *  Initializing Followers Observer
         */
        final DisposableObserver followerObserver = new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.addTweetsError(e.getMessage());
            }

            @Override
            public void onComplete() {
                if (myProfile.getLstOfFollowers() != null && !myProfile.getLstOfFollowers().isEmpty()) {
                    for (String userID : myProfile.getLstOfFollowers()) {
                        userDataRepo.checkIsUserHasProfile(userID, updateFollowersProfile);
                    }
                } else {
                    mView.inserWatchListTimeLineTweet(text, tweetKey);
                    mView.hideProgressDialog();
                    if(!tweetsAddeddSuccessfully) {
                        tweetsAddeddSuccessfully = true;
                        mView.addTweetsSuccessfully();
                    }
                }
            }
        };


        /**
         * Initializing Insert New HashTag With Id Here Observer until for the case of not exist yet
         */

        final DisposableObserver insertNewHashTag = new DisposableObserver<HashTagTitle>() {
            @Override
            public void onNext(HashTagTitle hashTagTitle) {
                HashTag hashTagForInsertObject = new HashTag();
                hashTagForInsertObject.setHashTagID(hashTagTitle.getHasTagID());
                hashTagForInsertObject.setHashTagTitle(hashTagTitle.getTitle());
                List<String> tweetsIDs = new ArrayList<>();
                tweetsIDs.add(0, tweetKey);
                hashTagForInsertObject.setTweetsIDs(tweetsIDs);
                hashTagForInsertObject.setNumberOfTweets(tweetsIDs.size());
                addTweetsRepo.insertNewHasTag(hashTagForInsertObject);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };


        /***
         * Initializig Get Specific Hash Tag ById
         */
        final DisposableObserver getSpecificHashTag = new DisposableObserver<HashTag>() {
            @Override
            public void onNext(HashTag hashTag) {
                List<String> tweetsIDs;
                if (hashTag.getTweetsIDs() == null) {
                    tweetsIDs = new ArrayList<>();
                } else {
                    tweetsIDs = hashTag.getTweetsIDs();
                }

                tweetsIDs.add(0, tweetKey);
                hashTag.setTweetsIDs(tweetsIDs);
                hashTag.setNumberOfTweets(tweetsIDs.size());
                addTweetsRepo.insertNewHasTag(hashTag);

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };

        /**
         *  Initializing CheckHashTagTitleExist Observer
         */
        final DisposableObserver checkHashTagTitleExist = new DisposableObserver<HashTagTitle>() {
            int hashTagCount =0;
            @Override
            public void onNext(HashTagTitle hashTagTitle) {
                // A null title means the tag does not exist yet, so a new uppercase title is
                // inserted, and insertNewHashTag then creates its record.
                if (hashTagTitle == null) {
                    hashTagTitle = new HashTagTitle();
                    hashTagTitle.setTitle(hashTags.get(hashTagCount).toUpperCase());
                    hashTagTitle.setNumberofTweets(hashTagTitle.getNumberofTweets() + 1);
                    addTweetsRepo.insertHashTag(hashTagTitle, insertNewHashTag);
                } else {
                    // For an existing title the count is bumped and saved, and then the full
                    // hashtag is fetched so the tweet key can be added to it.
                    hashTagTitle.setNumberofTweets(hashTagTitle.getNumberofTweets() + 1);
                    addTweetsRepo.updateHashTag(hashTagTitle);
                    addTweetsRepo.getHashTagByID(hashTagTitle.getHasTagID(), getSpecificHashTag);
                }
                hashTagCount++;

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.addTweetsError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };


        /// MAIN CALLER ADD NEW TWEETS
        final DisposableObserver addNewTweetsObserver = new DisposableObserver<String>() {

            @Override
            public void onNext(String tweetskey) {
                // The key must be stored before anything else runs, because every downstream
                // observer reads tweetKey.
                tweetKey = tweetskey;
                Log.d("Insert Tweet", tweetKey);

                if (mentions != null && userNamesList != null) {
                    // USER MENTIONS
                    for (String mention : mentions) {
                        for (UserNames userNames : userNamesList) {
                            // Matching ignores case. Every user-name entry that matches a mention
                            // gets a profile lookup and a notification, so a name listed twice
                            // notifies twice.
                            if (userNames.getUserName().equalsIgnoreCase(mention)) {
                                userDataRepo.checkIsUserHasProfile(userNames.getUserID(), mentionObserver);
                            }
                        }
                    }

                }
                // HASH TAGS


                if (text.contains("#")) {
                    // Counting the '#' characters fixes how many tags the loop below peels off.
                    int count = 0;
                    for (int i = 0; i < text.length(); i++) {
                        if (text.charAt(i) == '#') {
                            count++;
                        }
                    }

                    String textTweetTmp = text;
                    for (int i = 0; i < count; i++) {
                        // Tags are taken from the end. For "buy #btc now #eth" the first pass
                        // takes "eth" and cuts the text to "buy #btc now ", and the second pass
                        // takes "btc", so tags are collected in reverse order.
                        String tag = textTweetTmp.substring((textTweetTmp.lastIndexOf("#") + 1));

                        // Only the first word after a '#' counts; a trailing '#' gives an empty
                        // tag.
                        if (tag.contains(" ")) {
                            tag = tag.substring(0, tag.indexOf(" "));
                        }

                        tag = tag.trim();
                        textTweetTmp = textTweetTmp.substring(0, (textTweetTmp.lastIndexOf("#")));
                        hashTags.add(tag);

                    }


                    for (String hashTag : hashTags
                            ) {

                        // Tags are looked up uppercased, which matches how new titles are stored.
                        addTweetsRepo.checkHashTagExists(hashTag.toUpperCase(), checkHashTagTitleExist);

                    }
                }


                //ADD TO CURRENT USER TIMELINE

                List<String> tweetsinList;
                if (myProfile.getLstOfUserTweets() == null) {
                    tweetsinList = new ArrayList<>();
                } else {
                    tweetsinList = myProfile.getLstOfUserTweets();
                }

                // The author's own tweet list and timeline both get the key at the front, and then
                // a single call below writes both lists.
                tweetsinList.add(0, tweetKey);
                myProfile.setLstOfUserTweets(tweetsinList);


                List<String> timelineTweets;
                if (myProfile.getTweetsTimeLine() == null) {
                    timelineTweets = new ArrayList<>();
                } else {
                    timelineTweets = myProfile.getTweetsTimeLine();
                }
                timelineTweets.add(0, tweetKey);
                myProfile.setTweetsTimeLine(timelineTweets);

                // ADD TO USER PROFILE TIMELINE
                userDataRepo.updateUserTweetsAndTimeLineTweets(tweetsinList, timelineTweets, myProfile.getUserID());


                //ADD TO FOLLOWERS TIMELINE
                if (myProfile.getLstOfFollowers() != null && !myProfile.getLstOfFollowers().isEmpty()) {
                    for (String followerID : myProfile.getLstOfFollowers()) {
                        // Each follower's profile is checked, and updateFollowersProfile adds the
                        // key to that follower's timeline.
                        userDataRepo.checkIsUserHasProfile(followerID, updateFollowersProfile);
                    }
                } else {
                    // With no followers there is nothing to wait for, so the view is told about
                    // success at once.
                    mView.inserWatchListTimeLineTweet(text, tweetKey);
                    mView.hideProgressDialog();
                    if(!tweetsAddeddSuccessfully) {
                        tweetsAddeddSuccessfully = true;
                        mView.addTweetsSuccessfully();
                    }

                }

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.addTweetsError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        // The counter is reset before insertion so that follower completions from this tweet start
        // from zero.
        updateTimeline = 0;
        // Stores the tweet record; the returned key then drives the whole chain in
        // addNewTweetsObserver.
        addTweetsRepo.inserNewTweet(tweets, addNewTweetsObserver);
    }


}
