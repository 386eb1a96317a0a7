/*
 * Creates one twitter4j client from a Configuration holding fixed OAuth consumer and access-token
 * values, and shares it through one lazily built instance. Callers go through getInstance, which
 * builds the holder on its first call, then getTwitter, which returns that same Twitter object on
 * every later call.
 */
package com.ali.nooreddine.videodownloader.twitter;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public final class TwitterUtil {
    private Twitter twitter;
    private static TwitterUtil instance;
    private RequestToken requestToken = null;
    private TwitterFactory twitterFactory = null;


    private TwitterUtil() {
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
        configurationBuilder.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
        configurationBuilder.setOAuthAccessToken("YOUR_ACCESS_TOKEN");
        configurationBuilder.setOAuthAccessTokenSecret("YOUR_ACCESS_TOKEN_SECRET");
        Configuration configuration = configurationBuilder.build();
            twitterFactory = new TwitterFactory(configuration);
            twitter = twitterFactory.getInstance();
    }

    public Twitter getTwitter() {
        return twitter;
    }


    /**
     * Creation is lazy: the constructor, and with it the factory and client setup, runs only while
     * instance is still null.
     */
    public static TwitterUtil getInstance() {
        if (instance == null) {
            instance = new TwitterUtil();
        }
        return instance;

    }
}
