/*
 * Static one-line helpers, most of which build a String or StringBuilder by appending their
 * arguments in parameter order; others do linear scaling, merge protobuf type messages, or read
 * Kotlin reflection metadata, an XML parser position or a RecyclerView's parts. The class has no
 * fields, so no call depends on an earlier one. Methods that take a StringBuilder append to the
 * caller's builder and return its whole contents, not just the added text.
 */
package app.text.util;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.jvm.internal.KPropertyImpl;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags;
import kotlin.reflect.jvm.internal.impl.types.TypeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

// Shared helpers for building strings and small values
public class StringHelper {
    /**
     * Subtracts v2, scales by ratio, then adds v3; e.g. (5, 2, 3, 1) gives (5 - 2) * 3 + 1 = 10.
     */
    public static float interpolate(float value, float v2, float ratio, float v3) { return (value - v2) * ratio + v3; }
    /**
     * capacity only sizes the builder's initial storage; the result is text followed by number in
     * decimal, e.g. (8, "id", 7) gives id7.
     */
    public static String concatWithInt(int capacity, String text, int number) { return new StringBuilder(capacity).append(text).append(number).toString(); }
    public static String concat3(String a, String b, String c) { return a + b + c; }
    public static String appendBoth(StringBuilder sb, String a, String b) { return sb.append(a).append(b).toString(); }
    /**
     * Appends the KClass for the runtime class of answer, so the text is that KClass's toString
     * form.
     */
    public static String appendAnswerClassName(Object answer, StringBuilder builder) { return builder.append(Reflection.getOrCreateKotlinClass(answer.getClass())).toString(); }
    public static String appendHandlerClassName(Object handler, StringBuilder builder) { return builder.append(Reflection.getOrCreateKotlinClass(handler.getClass())).toString(); }
    /**
     * Appends the parser's description of its current position, then extra.
     */
    public static String appendPositionDescription(XmlPullParser parser, StringBuilder builder, String extra) { return builder.append(parser.getPositionDescription()).append(extra).toString(); }
    public static StringBuilder newBuilderChar(char ch) { return new StringBuilder().append(ch); }
    public static StringBuilder newBuilder(String qName) { return new StringBuilder().append(qName); }
    public static StringBuilder newBuilderWithInt(String before, int middle, String after) { return new StringBuilder().append(before).append(middle).append(after); }
    public static StringBuilder newBuilderPair(String prefix, String suffix) { return new StringBuilder().append(prefix).append(suffix); }
    public static StringBuilder newBuilderWithAnswer(String start, Object answer, String end) { return new StringBuilder().append(start).append(answer).append(end); }
    /**
     * Joins the view, its adapter, layout manager and context into one string that begins with a
     * space; any of them that is null appears as null.
     */
    public static String appendViewText(RecyclerView recyclerView, StringBuilder sb) { return sb.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext()).toString(); }
    public static StringBuilder newBuilderWithHandler(String start, Object handler, String end) { return new StringBuilder().append(start).append(handler).append(end); }
    /**
     * Fails with message through Kotlin's not-null check when list is null, and otherwise returns
     * a new empty ArrayList whatever list holds.
     */
    public static ArrayList newArrayList(List list, String message) { Intrinsics.checkNotNullExpressionValue(list, message); return new ArrayList(); }
    /**
     * Copies request1 into a builder, merges the fields of request2 over it, and uses
     * buildPartial, which returns the message without the initialization check that build applies.
     */
    public static ProtoBuf.Type mergeRequests(ProtoBuf.Type request1, ProtoBuf.Type request2) { ProtoBuf.Type.Builder builder = ProtoBuf.Type.newBuilder(request1); builder.mergeFrom(request2); return builder.buildPartial(); }
    /**
     * True when the declared type of the accessor's property is nullable in Kotlin's type
     * metadata.
     */
    public static boolean isTerminal(KPropertyImpl.Accessor state) { return TypeUtils.isNullableType(state.getProperty().getDescriptor().getType()); }
    /**
     * Reads the flag from the int flags value passed as address, fails with message through the
     * Kotlin not-null check if the result is null, then unboxes it.
     */
    public static boolean getBooleanOrThrow(Flags.BooleanFlagField info, int address, String message) { Boolean value = info.get(address); Intrinsics.checkNotNullExpressionValue(value, message); return value; }
    public static String concatInt(String a, int value) { return a + value; }
    public static String concatIntSuffix(String a, int number, String b) { return a + number + b; }
    /**
     * Plain concatenation with ints in decimal, e.g. ("a", 1, "b", 2) gives a1b2.
     */
    public static String concatIntPair(String prefix, int id, String middle, int nuid)
    {return prefix + id + middle + nuid;}
    public static String concatIntQuad(String variable1, int nRx, String nTk, int tQ, String tK){
        return variable1 + nRx + nTk + tQ + tK;
    }

    public static String concatLong(String prefix, long value) { return prefix + value; }
    /**
     * The fragment goes in through its toString; a null fragment appears as the text null.
     */
    public static String concatFragment(String prefix, Fragment lookup, String fragmentParentId) { return prefix + lookup + fragmentParentId; }
    public static String concatStrings(String a, String b) {return a+b;}
}
