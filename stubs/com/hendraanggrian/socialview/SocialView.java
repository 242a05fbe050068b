// Stand-in for socialview's SocialView (com.hendraanggrian.socialview, 0.x): the type of the views
// that find #hashtags and @mentions in their text; the listeners get the view and the tag without
// its symbol.
package com.hendraanggrian.socialview;

public interface SocialView {
}
