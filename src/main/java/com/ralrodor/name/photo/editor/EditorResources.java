/*
 * Holds the editor's shared constants: string keys, one static bitmap slot, and arrays of drawable
 * and color resource ids grouped by feature, plus text labels whose lengths match some of those
 * arrays. The only computed member is getStorageDirectory, which picks an app-owned directory
 * path. Everything is static, so every caller shares the same values and the same sharedBitmap
 * reference. The public Strings and the non-final arrays can be reassigned, and that change is
 * seen everywhere. Several groups line up by position: layoutIcons with the patternSet arrays,
 * dotIcons with dotSet1 to dotSet12, and colorIds with colorNames.
 */
package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * Static holder for editor resources; it is never instantiated in the code shown, and its members
 * are reached through the class name.
 */
public class EditorResources {

    /**
     * Key strings are defined once so that the code storing a value and the code reading it use
     * identical text. These fields are not final, so any class can reassign them, and a
     * reassignment affects all later lookups.
     */
    public static String textKey = "text";
    public static String textStyleKey = "text_style";
    /**
     * A single process-wide slot for one bitmap, null until something assigns it. Assigning
     * replaces the previous reference. While set, it keeps the bitmap reachable, and so kept in
     * memory, until it is cleared.
     */
    public static Bitmap sharedBitmap;
    /**
     * Package-private keys, unlike textKey and textStyleKey, so only classes in this package can
     * use or reassign them.
     */
    static String textTypeKey = "text_type";
    static String textCountKey = "text_count";
    /**
     * Eight entries, each the first element (the "a" image) of one pattern set, in the order 1, 3,
     * 4, 5, 6, 7, 9, 10. For example, position 2 is a_4, which is patternSet4[0]. Reordering this
     * array breaks that match with the patternSet arrays.
     */
    static int[] layoutIcons = {R.drawable.a_1, R.drawable.a_3, R.drawable.a_4, R.drawable.a_5, R.drawable.a_6, R.drawable.a_7, R.drawable.a_9, R.drawable.a_10};

    /**
     * Returns the absolute path of the app's external files directory when shared storage is
     * mounted and that directory exists, and falls back to the internal files directory otherwise.
     * The result has no trailing separator, so callers must add one before a file name.
     */
    public static String getStorageDirectory(Context context) {
        String returnValue;
        // getExternalFilesDir is only attempted when the state is exactly MEDIA_MOUNTED, so a
        // read-only or missing card takes the internal-storage path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = context.getExternalFilesDir(null);
            // getExternalFilesDir(null) can still return null when shared storage is not
            // available, so the internal files directory is used rather than dereferencing null.
            if (file == null) {
                returnValue = context.getFilesDir().getAbsolutePath();
            } else {
                returnValue = file.getAbsolutePath();
            }
        } else {
            returnValue = context.getFilesDir().getAbsolutePath();
        }
        return returnValue;
    }

    /**
     * Nine constants, with ordinals BG = 0 through BRUSH_COLOR = 8 in declaration order. Inserting
     * or reordering constants changes those ordinals and any values derived from them.
     */
    enum EditorTab {
        BG, FANCYTEXT, BG_COLOR, FRAMES, DOTS, EFFECTS, CREATIONS, MASKS, BRUSH_COLOR;
    }

    /**
     * Each pattern set holds 26 ids ordered by the letter that starts the resource name, so
     * position i holds the image for the (i+1)th letter. For example, position 2 holds c_1. Only
     * this set is final. Even so, final fixes only the array reference, and its elements can still
     * be overwritten.
     */
    static final Integer[] patternSet1 = {R.drawable.a_1, R.drawable.b_1, R.drawable.c_1, R.drawable.d_1, R.drawable.e_1, R.drawable.f_1, R.drawable.g_1, R.drawable.h_1, R.drawable.i_1, R.drawable.j_1, R.drawable.k_1, R.drawable.l_1, R.drawable.m_1, R.drawable.n_1, R.drawable.o_1, R.drawable.p_1, R.drawable.q_1, R.drawable.r_1, R.drawable.s_1, R.drawable.t_1, R.drawable.u_1, R.drawable.v_1, R.drawable.w_1, R.drawable.x_1, R.drawable.y_1, R.drawable.z_1};
    /**
     * Being Integer[] rather than int[], the pattern sets can be passed where an object array is
     * needed. For example, Arrays.asList on one of them yields a List<Integer> of 26 items, not a
     * single-element list.
     */
    static Integer[] patternSet3 = {R.drawable.a_3, R.drawable.b_3, R.drawable.c_3, R.drawable.d_3, R.drawable.e_3, R.drawable.f_3, R.drawable.g_3, R.drawable.h_3, R.drawable.i_3, R.drawable.j_3, R.drawable.k_3, R.drawable.l_3, R.drawable.m_3, R.drawable.n_3, R.drawable.o_3, R.drawable.p_3, R.drawable.q_3, R.drawable.r_3, R.drawable.s_3, R.drawable.t_3, R.drawable.u_3, R.drawable.v_3, R.drawable.w_3, R.drawable.x_3, R.drawable.y_3, R.drawable.z_3};
    static Integer[] patternSet4 = {R.drawable.a_4, R.drawable.b_4, R.drawable.c_4, R.drawable.d_4, R.drawable.e_4, R.drawable.f_4, R.drawable.g_4, R.drawable.h_4, R.drawable.i_4, R.drawable.j_4, R.drawable.k_4, R.drawable.l_4, R.drawable.m_4, R.drawable.n_4, R.drawable.o_4, R.drawable.p_4, R.drawable.q_4, R.drawable.r_4, R.drawable.s_4, R.drawable.t_4, R.drawable.u_4, R.drawable.v_4, R.drawable.w_4, R.drawable.x_4, R.drawable.y_4, R.drawable.z_4};
    static Integer[] patternSet5 = {R.drawable.a_5, R.drawable.b_5, R.drawable.c_5, R.drawable.d_5, R.drawable.e_5, R.drawable.f_5, R.drawable.g_5, R.drawable.h_5, R.drawable.i_5, R.drawable.j_5, R.drawable.k_5, R.drawable.l_5, R.drawable.m_5, R.drawable.n_5, R.drawable.o_5, R.drawable.p_5, R.drawable.q_5, R.drawable.r_5, R.drawable.s_5, R.drawable.t_5, R.drawable.u_5, R.drawable.v_5, R.drawable.w_5, R.drawable.x_5, R.drawable.y_5, R.drawable.z_5};
    static Integer[] patternSet6 = {R.drawable.a_6, R.drawable.b_6, R.drawable.c_6, R.drawable.d_6, R.drawable.e_6, R.drawable.f_6, R.drawable.g_6, R.drawable.h_6, R.drawable.i_6, R.drawable.j_6, R.drawable.k_6, R.drawable.l_6, R.drawable.m_6, R.drawable.n_6, R.drawable.o_6, R.drawable.p_6, R.drawable.q_6, R.drawable.r_6, R.drawable.s_6, R.drawable.t_6, R.drawable.u_6, R.drawable.v_6, R.drawable.w_6, R.drawable.x_6, R.drawable.y_6, R.drawable.z_6};
    static Integer[] patternSet7 = {R.drawable.a_7, R.drawable.b_7, R.drawable.c_7, R.drawable.d_7, R.drawable.e_7, R.drawable.f_7, R.drawable.g_7, R.drawable.h_7, R.drawable.i_7, R.drawable.j_7, R.drawable.k_7, R.drawable.l_7, R.drawable.m_7, R.drawable.n_7, R.drawable.o_7, R.drawable.p_7, R.drawable.q_7, R.drawable.r_7, R.drawable.s_7, R.drawable.t_7, R.drawable.u_7, R.drawable.v_7, R.drawable.w_7, R.drawable.x_7, R.drawable.y_7, R.drawable.z_7};
    /**
     * There is no set 2 or set 8; the suffixes run 1, 3, 4, 5, 6, 7, 9, 10, matching the eight
     * entries of layoutIcons.
     */
    static Integer[] patternSet9 = {R.drawable.a_9, R.drawable.b_9, R.drawable.c_9, R.drawable.d_9, R.drawable.e_9, R.drawable.f_9, R.drawable.g_9, R.drawable.h_9, R.drawable.i_9, R.drawable.j_9, R.drawable.k_9, R.drawable.l_9, R.drawable.m_9, R.drawable.n_9, R.drawable.o_9, R.drawable.p_9, R.drawable.q_9, R.drawable.r_9, R.drawable.s_9, R.drawable.t_9, R.drawable.u_9, R.drawable.v_9, R.drawable.w_9, R.drawable.x_9, R.drawable.y_9, R.drawable.z_9};
    static Integer[] patternSet10 = {R.drawable.a_10, R.drawable.b_10, R.drawable.c_10, R.drawable.d_10, R.drawable.e_10, R.drawable.f_10, R.drawable.g_10, R.drawable.h_10, R.drawable.i_10, R.drawable.j_10, R.drawable.k_10, R.drawable.l_10, R.drawable.m_10, R.drawable.n_10, R.drawable.o_10, R.drawable.p_10, R.drawable.q_10, R.drawable.r_10, R.drawable.s_10, R.drawable.t_10, R.drawable.u_10, R.drawable.v_10, R.drawable.w_10, R.drawable.x_10, R.drawable.y_10, R.drawable.z_10};

    /**
     * Twelve icon ids, one per dot set in order. For example, dotIcons[0] corresponds by position
     * to dotSet1. The name pattern changes from dot_icon to doticon_ at the seventh entry, but the
     * positions stay consecutive.
     */
    static final int[] dotIcons = {R.drawable.dot_icon1, R.drawable.dot_icon2, R.drawable.dot_icon3, R.drawable.dot_icon4, R.drawable.dot_icon5, R.drawable.dot_icon6, R.drawable.doticon_7, R.drawable.doticon_8, R.drawable.doticon_9, R.drawable.doticon_10, R.drawable.doticon_11, R.drawable.doticon_12};
    /**
     * Twelve text labels, the same count as dotIcons, so label i sits at the same position as icon
     * i. The strings are used exactly as written.
     */
    public static final String[] imageDescriptions = {"carton love symbol image", "design symbol image", "baloon symbol image", "love symbol image", "pink circle shape image", "green color square image", "multi color circle image", "green color blast image", "flower shape image", "pink color leaf image", "yello color flower image", "spin color image"};

    /**
     * Each dot set holds nine ids, with dotN_(k+1) at index k. For example, dotSet1[4] is dot1_5.
     * All twelve sets have the same length, so one index range of 0 to 8 covers every set.
     */
    static final int[] dotSet1 = {R.drawable.dot1_1, R.drawable.dot1_2, R.drawable.dot1_3, R.drawable.dot1_4, R.drawable.dot1_5, R.drawable.dot1_6, R.drawable.dot1_7, R.drawable.dot1_8, R.drawable.dot1_9};
    static final int[] dotSet2 = {R.drawable.dot2_1, R.drawable.dot2_2, R.drawable.dot2_3, R.drawable.dot2_4, R.drawable.dot2_5, R.drawable.dot2_6, R.drawable.dot2_7, R.drawable.dot2_8, R.drawable.dot2_9};
    static final int[] dotSet3 = {R.drawable.dot3_1, R.drawable.dot3_2, R.drawable.dot3_3, R.drawable.dot3_4, R.drawable.dot3_5, R.drawable.dot3_6, R.drawable.dot3_7, R.drawable.dot3_8, R.drawable.dot3_9};
    static final int[] dotSet4 = {R.drawable.dot4_1, R.drawable.dot4_2, R.drawable.dot4_3, R.drawable.dot4_4, R.drawable.dot4_5, R.drawable.dot4_6, R.drawable.dot4_7, R.drawable.dot4_8, R.drawable.dot4_9};
    static final int[] dotSet5 = {R.drawable.dot5_1, R.drawable.dot5_2, R.drawable.dot5_3, R.drawable.dot5_4, R.drawable.dot5_5, R.drawable.dot5_6, R.drawable.dot5_7, R.drawable.dot5_8, R.drawable.dot5_9};
    static final int[] dotSet6 = {R.drawable.dot6_1, R.drawable.dot6_2, R.drawable.dot6_3, R.drawable.dot6_4, R.drawable.dot6_5, R.drawable.dot6_6, R.drawable.dot6_7, R.drawable.dot6_8, R.drawable.dot6_9};
    static final int[] dotSet7 = {R.drawable.dot7_1, R.drawable.dot7_2, R.drawable.dot7_3, R.drawable.dot7_4, R.drawable.dot7_5, R.drawable.dot7_6, R.drawable.dot7_7, R.drawable.dot7_8, R.drawable.dot7_9};
    static final int[] dotSet8 = {R.drawable.dot8_1, R.drawable.dot8_2, R.drawable.dot8_3, R.drawable.dot8_4, R.drawable.dot8_5, R.drawable.dot8_6, R.drawable.dot8_7, R.drawable.dot8_8, R.drawable.dot8_9};
    static final int[] dotSet9 = {R.drawable.dot9_1, R.drawable.dot9_2, R.drawable.dot9_3, R.drawable.dot9_4, R.drawable.dot9_5, R.drawable.dot9_6, R.drawable.dot9_7, R.drawable.dot9_8, R.drawable.dot9_9};
    static final int[] dotSet10 = {R.drawable.dot10_1, R.drawable.dot10_2, R.drawable.dot10_3, R.drawable.dot10_4, R.drawable.dot10_5, R.drawable.dot10_6, R.drawable.dot10_7, R.drawable.dot10_8, R.drawable.dot10_9};
    static final int[] dotSet11 = {R.drawable.dot11_1, R.drawable.dot11_2, R.drawable.dot11_3, R.drawable.dot11_4, R.drawable.dot11_5, R.drawable.dot11_6, R.drawable.dot11_7, R.drawable.dot11_8, R.drawable.dot11_9};
    static final int[] dotSet12 = {R.drawable.dot12_1, R.drawable.dot12_2, R.drawable.dot12_3, R.drawable.dot12_4, R.drawable.dot12_5, R.drawable.dot12_6, R.drawable.dot12_7, R.drawable.dot12_8, R.drawable.dot12_9};

    /**
     * Twenty frame drawable ids. Any code that picks a frame by index must stay within 0 to 19.
     */
    static final int[] frameIds = {R.drawable.stone_flowers_frame, R.drawable.red_color_flowers_frame, R.drawable.yellow_color_flowers_frame, R.drawable.green_stone_flower_frame, R.drawable.flowers_frame, R.drawable.green_color_frame, R.drawable.pink_color_art_flowers_frame, R.drawable.black_color_frame, R.drawable.music_note_frame, R.drawable.gold_color_designed_frame, R.drawable.flowers_designed_frame, R.drawable.pink_lines_border_frame, R.drawable.i_love_you_border_frame, R.drawable.blue_color_border_frame, R.drawable.leafs_frame, R.drawable.red_color_thread_frame, R.drawable.skyblue_color_frame, R.drawable.pink_diamonds_corner_frame, R.drawable.roses_corner_frame, R.drawable.pink_roses_frame};
    /**
     * Twenty mask ids, the same count as shapeNames, so shape label i sits at the same position as
     * maskIds[i].
     */
    static final int[] maskIds = {R.drawable.ic_mask1, R.drawable.ic_mask2, R.drawable.ic_mask3, R.drawable.ic_mask4, R.drawable.ic_mask5, R.drawable.ic_mask6, R.drawable.ic_mask7, R.drawable.ic_mask8, R.drawable.ic_mask9, R.drawable.ic_mask10, R.drawable.ic_mask11, R.drawable.ic_mask12, R.drawable.ic_mask13, R.drawable.ic_mask14, R.drawable.ic_mask15, R.drawable.ic_mask16, R.drawable.ic_mask17, R.drawable.ic_mask18, R.drawable.ic_mask19, R.drawable.ic_mask20};

    /**
     * Each sticker category array in this group holds exactly 15 drawable ids. One index range of
     * 0 to 14 is therefore valid for face, kiss, love, friend, flower, birthday, note, people,
     * couple and word stickers alike.
     */
    public static final int[] faceStickerIds = {R.drawable.sticker_1, R.drawable.sad_sticker, R.drawable.frowning_face_sticker, R.drawable.tasty_face_sticker, R.drawable.winking_face_sticker, R.drawable.love_symbol_eyes_sticker, R.drawable.happy_tears_face_sticker, R.drawable.dollar_eyes_face_sticker, R.drawable.kissing_face_sticker, R.drawable.drolling_eyes_face_sticker, R.drawable.crying_face_sticker, R.drawable.wow_face_sticker, R.drawable.nerdy_face_sticker, R.drawable.frustation_face_sticker, R.drawable.joker_face_sticker};

    public static final int[] kissStickerIds = {R.drawable.kissing_two_jirafee_sticker, R.drawable.kiss_me_card_sticker, R.drawable.love_frame_sticker, R.drawable.kiss_me_text_in_hands_sticker, R.drawable.love_symbol_gift_box_sticker, R.drawable.kiss_me_text_sticker, R.drawable.lips_mark_sticker, R.drawable.kiss_me_text_with_love_symbol_sticker, R.drawable.lips_shape_lollypops_sticker, R.drawable.hugme_neckband_sticker, R.drawable.you_love_green_hearts_sticker, R.drawable.bear_and_bunny_kissing_sticker, R.drawable.love_bow_and_arrow_sticker, R.drawable.pink_flowers_love_sticker, R.drawable.special_love_locket_sticker};
    public static final int[] loveStickerIds = {R.drawable.love_teddy_bear_sticker, R.drawable.blue_color_love_symbols_sticker, R.drawable.love_text_with_symbols_sticker, R.drawable.love_you_love_symbol_text_sticker, R.drawable.love_symbol_lock_sticker, R.drawable.i_love_you_stone_art_sticker, R.drawable.love_text_cake_sticker, R.drawable.love_beat_sticker, R.drawable.i_love_you_with_balloons_sticker, R.drawable.flowers_love_sticker, R.drawable.love_key_sticker, R.drawable.love_shape_smily_sticker, R.drawable.i_love_you_paper_art_sticker, R.drawable.u_and_me_love_sticker, R.drawable.love_cards_sticker};
    public static final int[] friendStickerIds = {R.drawable.two_best_frieds_sticker, R.drawable.best_buddy_streamer_sticker, R.drawable.smily_balloons__sticker, R.drawable.egg_shape_face_with_friends_forever_sticker, R.drawable.true_friends_fingers_stickers, R.drawable.funny_friends_on_fingers_sticker, R.drawable.teddy_bear_friends_sticker, R.drawable.friendship_locket_sticker, R.drawable.smily_balls_sticker, R.drawable.friendship_band_sticker, R.drawable.friends_circle_sticker, R.drawable.friends_badge_sticker, R.drawable.we_are_best_friends_sticker, R.drawable.friends_forever_with_feather_sticker, R.drawable.i_am_your_best_friend_message_tag_sticker};
    public static final int[] flowerStickerIds = {R.drawable.rose_for_you_sticker, R.drawable.rose_boquet_sticker, R.drawable.tulips_bouqet_sticker, R.drawable.multi_flowers_bouqet_sticker, R.drawable.pink_roses_bouquet_sticker, R.drawable.white_rose_sticker, R.drawable.lillies_and_tulips_sticker, R.drawable.chamomile_flower_sticker, R.drawable.white_lillies_sticker, R.drawable.two_red_rose_sticker, R.drawable.red_color_painting_flower_sticker, R.drawable.yellow_color_chamomile_sticker, R.drawable.pink_flower_sticker, R.drawable.three_roses_sticker, R.drawable.purple_tulip_sticker};
    public static final int[] birthdayStickerIds = {R.drawable.birthday_balloons_sticker, R.drawable.pink_color_happy_birthday_cake_sticker, R.drawable.purple_color_birthday_art_sticker, R.drawable.happy_birthday_candles_sticker, R.drawable.happy_birthday_text_sticker, R.drawable.happy_birthday_with_balloons_sticker, R.drawable.birthday_party_sticker, R.drawable.birthday_multicolor_balloons_sticker, R.drawable.happy_birthday_art_sticker, R.drawable.tuba_sticker, R.drawable.juice_glass_sticker, R.drawable.party_balloons_sticker, R.drawable.happy_birthday_celebration_sticker, R.drawable.cupcake_sticker, R.drawable.birthday_white_cake_sticker};
    public static final int[] noteStickerIds = {R.drawable.letter_pad_sticker, R.drawable.red_color_hanging_board_sticker, R.drawable.green_stickey_note_sticker, R.drawable.wood_board_sticker, R.drawable.wood_stand_board_sticker, R.drawable.message_stickey_note_sticker, R.drawable.blue_note_sticker, R.drawable.red_dot_sticker, R.drawable.photo_magnet_board_sticker, R.drawable.text_note_sticker, R.drawable.two_thumbtack_stickey_note_sticker, R.drawable.direction_board_sticker, R.drawable.green_color_painting_board_sticker, R.drawable.hording_board_sticker, R.drawable.thumbtack_stickey__sticker};
    public static final int[] peopleStickerIds = {R.drawable.dancing_girl_sticker, R.drawable.shying_face_sticker, R.drawable.little_baby_sticker, R.drawable.man_with_done_hand_sticker, R.drawable.woman_african_art_sticker, R.drawable.african_arts_sticker, R.drawable.working_woman_african_art_sticker, R.drawable.born_baby_sticker, R.drawable.laughing_man_sticker, R.drawable.businessman_sticker, R.drawable.baby_with_flower_sticker, R.drawable.man_with_beer_sticker, R.drawable.man_with_laptop_sticker, R.drawable.man_with_specs_sticker, R.drawable.shoping_woman_sticker};
    public static final int[] coupleStickerIds = {R.drawable.flying_couple_sticker, R.drawable.couples_with_love_balloons_sticker, R.drawable.kissing_couples_sticker, R.drawable.proposing_love_sticker, R.drawable.dancing_couples_with_bollon_sticker, R.drawable.couple_with_love_puzzle_sticker, R.drawable.wedding_couple_sticker, R.drawable.accepting_love_sticker, R.drawable.dancing_couple_sticker, R.drawable.standing_couple_sticker, R.drawable.nice_couple_sticker, R.drawable.kissing_with_love_sticker, R.drawable.showing_love_couple_sticker, R.drawable.romantic_couples_sticker, R.drawable.couple_sticker};
    public static final int[] wordStickerIds = {R.drawable.wow_sticker, R.drawable.great_sticker, R.drawable.good_morning_sticker, R.drawable.nice_sticker, R.drawable.funny_sticker, R.drawable.super_text_sticker, R.drawable.omg_text_sticker, R.drawable.wtf_sticker, R.drawable.boom_sticker, R.drawable.good_night_sticker, R.drawable.damn_sticker, R.drawable.ok_sticker, R.drawable.bang_sticker, R.drawable.love_sticker, R.drawable.bored_sticker};


    /**
     * Twenty color resource ids. These are resource identifiers, not ARGB values, and must be
     * resolved through the app's resources before drawing.
     */
    public static final int[] colorIds =
            {R.color.meterial0, R.color.meterial1, R.color.meterial2, R.color.meterial3, R.color.meterial4, R.color.meterial5, R.color.meterial6, R.color.meterial7, R.color.meterial8, R.color.meterial9, R.color.meterial10, R.color.meterial11, R.color.meterial12, R.color.meterial13, R.color.meterial14, R.color.meterial15, R.color.meterial16, R.color.meterial17, R.color.meterial18, R.color.meterial19};
    /**
     * Twenty labels, one per entry of colorIds in the same order. For example, colorNames[3] "deep
     * red" sits at the same position as meterial3.
     */
    public static final String[] colorNames =
            {"white", "gray", "black", "deep red", "red", "orange", "pink", "magenta", "purple", "indigo", "blue", "navy blue", "deep sky blue", "cyan", "green", "Deep Fir", "Harlequin", "lime", "light gray", "Orange Peel"};
    /**
     * Twenty shape labels, the same length as maskIds. "butterfly" and "shield" each appear twice,
     * so a label alone does not identify a unique position.
     */
    public static final String[] shapeNames = {"Circle", "square", "love", "cloud", "octagone", "star", "feather", "Snail", "fire", "elephant", "design", "hand", "butterfly", "bulb", "flower design", "shield", "leaf", "crown", "butterfly", "shield"};
    /**
     * Eight font style labels; any index into this list must be 0 to 7.
     */
    public static final String[] fontStyleNames = {"gray color font", "orange color font", "red and cream color font", "teal with cream color font", "pink with grey color font", "bold red color font", "red color font", "blue with white color font"};
    /**
     * Thirty-three labels. The numbered ones skip values (font 4, 9, 13 and 15 are absent), so the
     * number in a label does not equal its index. For example, "font 5" is at index 3.
     */
    public static final String[] fontNames = {"font 1", "font 2", "font 3", "font 5", "font 6", "font 7", "font 8", "font 10", "font 11", "fon t12", "font 14", "font 16", "font17", "font 18", "font 19", "font 20", "bboron font", "DIGIK font", "Fiddums Family font", "guildof font", "Absinthe font", "actionj font", "AlanisHand font", "Architex font", "CAROBTN font", "doves font", "Eutemia font", "JeanSunHo font", "Quikhand font", "SCRIPTIN font", "Spitter font", "peachsundress font", "PAINP  font"};
    /**
     * Twenty-one labels, one more than colorNames, so this list cannot share indexes with
     * colorIds.
     */
    public static final String[] materialColorNames = {"red", "pink", "purple", "deep purple", "indigo", "blue", "light blue", "cyan", "teal", "green", "light green", "lime", "yellow", "amber", "orange", "deep orange", "brown", "grey", "blue gray", "black", "white"};

}
