// Stand-in for the publisher SDK's share targets: only the Facebook target is offered.
package com.lanrato.riversdk.core.share;

public enum SocialType {
    FACEBOOK_TYPE
}
