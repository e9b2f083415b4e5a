/*
 * Maps a regex match to the text of its first capture group, through one shared instance.
 */
package app.prefs.memory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.MatchResult;

public final class GroupOneReader extends Lambda<String> implements Function1<MatchResult, String> {
    public static final GroupOneReader INSTANCE = new GroupOneReader();

    public GroupOneReader() {
        super(1);
    }

    @Override
    public String invoke(MatchResult match) {
        Intrinsics.checkNotNullParameter(match, "it");
        // Index 0 holds the whole match and index 1 the first group, so a pattern with no group
        // makes this throw IndexOutOfBoundsException.
        return match.getGroupValues().get(1);
    }
}
