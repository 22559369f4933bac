/*
 * Maps font keys to display labels, Typefaces and download entries, and reads and writes the
 * chosen key through PrefsManager. XITONG and SIYUAN_HEITI come from platform typefaces. Every
 * other key needs a file from FileUtils.getFontFile, whose presence isExist reports. loadFont
 * builds each non-system Typeface on first use, keeps it in a matching field for later calls and
 * hands it to a callback. getFontData lists all nine keys in display order, each with its label.
 */
package com.norvedex.waxs.manager

import android.graphics.Typeface
import android.text.TextUtils
import com.norvedex.waxs.bean.FontData
import com.norvedex.waxs.utils.FileUtils
import java.io.File

object FontManager {

    /**
     * Typeface cache filled lazily by loadFont. Each field stays null until its font loads, and
     * nothing here clears them, so a font file replaced after loading is not re-read.
     */
    var ht: Typeface? = null
    var xk: Typeface? = null
    var xs: Typeface? = null
    var zy: Typeface? = null
    var yp: Typeface? = null
    var mw: Typeface? = null
    var wqy: Typeface? = null
    var hksn: Typeface? = null

    /**
     * Font keys, also the values PrefsManager stores and the names passed to getFontFile. Changing
     * a value changes the file that is looked up, and a previously saved choice no longer matches
     * it.
     */
    val XITONG = "XITONG"
    val SIYUAN_HEITI = "SIYUAN_HEITI"
    val FANGZHENG_XINKAI = "FANGZHENG_XINKAI"
    val FANGZHENG_XINSONG = "FANGZHENG_XINSONG"
    val FANGZHENG_ZHUNYUAN = "FANGZHENG_ZHUNYUAN"
    val YAPI = "YAPI"
    val MIAOWU = "MIAOWU"
    val WENQUANYI = "WENQUANYI"
    val HUAKANGSHAONV = "HUAKANGSHAONV"

    /**
     * Returns true for the two platform-backed keys without touching storage. For any other
     * string, including unknown ones, it reports whether getFontFile gives an existing file, and
     * false when it gives null.
     */
    public fun isExist(font: String): Boolean {
        // built-in fonts need no downloaded file
        when (font == XITONG || font == SIYUAN_HEITI) {
            true -> return true
            false -> {
                val file: File? = FileUtils.getFontFile(font)
                return file?.exists() ?: false
            }
        }
    }

    /**
     * Compares against getCurrentFont, so XITONG counts as selected when no preference is stored.
     */
    public fun isSelected(font: String): Boolean {
        return (getCurrentFont()).equals(font)
    }

    /**
     * Resolves the key to a Typeface and calls the callback synchronously, at most once. A
     * downloadable font whose file is missing, or an unrecognised key, leaves typeface null, and
     * then the callback is never invoked.
     */
    public fun loadFont(font: String, callback: (Typeface) -> Unit) {
        var typeface: Typeface? = null
        try {
            when (font.equals(XITONG)) {
                true -> {
                    typeface = Typeface.DEFAULT
                }
                else -> {
                    if (font.equals(SIYUAN_HEITI)) {
                        if (ht == null) {
                            // Built from the platform sans-serif in bold rather than from a file,
                            // so it needs no download and is created only once.
                            ht = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                        }
                        typeface = ht
                    } else if (font.equals(FANGZHENG_XINKAI)) {
                        // 方正新楷
                        if (xk == null) {
                            // The file is looked up only while the cache field is null. A missing
                            // file leaves the field null, so a later call, for example after a
                            // download finishes, tries again. Each branch below follows the same
                            // pattern.
                            val file: File? = FileUtils.getFontFile(font)
                            file?.let {
                                if (it.exists()) {
                                    xk = Typeface.createFromFile(it)
                                }
                            }
                        }
                        typeface = xk
                    } else if (font.equals(FANGZHENG_XINSONG)) {
                        // 方正新宋
                        if (xs == null) {
                            val file: File? = FileUtils.getFontFile(font)
                            file?.let {
                                if (it.exists()) {
                                    xs = Typeface.createFromFile(it)
                                }
                            }
                        }
                        typeface = xs
                    } else if (font.equals(FANGZHENG_ZHUNYUAN)) {
                        // 方正准圆体
                        if (zy == null) {
                            val file: File? = FileUtils.getFontFile(font)
                            file?.let {
                                if (it.exists()) {
                                    zy = Typeface.createFromFile(it)
                                }
                            }
                        }
                        typeface = zy
                    } else if (font.equals(YAPI)) {
                        // 雅痞体
                        if (yp == null) {
                            val file: File? = FileUtils.getFontFile(font)
                            file?.let {
                                if (it.exists()) {
                                    yp = Typeface.createFromFile(it)
                                }
                            }
                        }
                        typeface = yp
                    } else if (font.equals(MIAOWU)) {
                        // 方正喵呜体
                        if (mw == null) {
                            val file: File? = FileUtils.getFontFile(font)
                            file?.let {
                                if (it.exists()) {
                                    mw = Typeface.createFromFile(it)
                                }
                            }
                        }
                        typeface = mw
                    } else if (font.equals(WENQUANYI)) {
                        // 文泉驿微米黑
                        if (wqy == null) {
                            val file: File? = FileUtils.getFontFile(font)
                            file?.let {
                                if (it.exists()) {
                                    wqy = Typeface.createFromFile(it)
                                }
                            }
                        }
                        typeface = wqy
                    } else if (font.equals(HUAKANGSHAONV)) {
                        // 华康少女
                        if (hksn == null) {
                            val file: File? = FileUtils.getFontFile(font)
                            file?.let {
                                if (it.exists()) {
                                    hksn = Typeface.createFromFile(it)
                                }
                            }
                        }
                        typeface = hksn
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception falls back to the default typeface. The failing font's cache field is
            // assigned only after createFromFile returns, so it stays null and the next call
            // retries the file.
            typeface = Typeface.DEFAULT
        }
        // Skipped when typeface is still null, that is, for a missing font file or an unrecognised
        // key.
        typeface?.let(callback)
    }

    public fun getName(font: String): String {
        // This initial system-font label is also what any unrecognised key gets, since no branch
        // below overwrites it.
        var name = "系统字体"
        when (font.equals(XITONG)) {
            true -> {
                name = "系统字体"
            }
            else -> {
                if (font.equals(SIYUAN_HEITI)) {
                    name = "思源黑体"
                } else if (font.equals(FANGZHENG_XINKAI)) {
                    name = "方正新楷"
                } else if (font.equals(FANGZHENG_XINSONG)) {
                    name = "方正新宋"
                } else if (font.equals(FANGZHENG_ZHUNYUAN)) {
                    name = "方正准圆体"
                } else if (font.equals(YAPI)) {
                    name = "雅痞体"
                } else if (font.equals(MIAOWU)) {
                    name = "方正喵呜体"
                } else if (font.equals(WENQUANYI)) {
                    name = "文泉驿微米黑"
                } else if (font.equals(HUAKANGSHAONV)) {
                    name = "华康少女"
                }

            }
        }
        return name
    }

    public fun getCurrentFont(): String {
        val name = PrefsManager.getCurrentFont()
        // A null or empty stored value maps to XITONG. For example, before setCurrentFont is ever
        // called, getCurrentFont returns XITONG.
        if (TextUtils.isEmpty(name)) return XITONG
        return name
    }

    public fun setCurrentFont(font: String) {
        // Stores the key unchecked. An unknown key is then returned by getCurrentFont and reported
        // by isSelected, while getName shows it with the system label.
        PrefsManager.setCurrentFont(font)
    }

    /**
     * Builds a new list on each call. The two platform fonts come first, without a third argument.
     * The downloadable fonts follow in this fixed order, each with its remote file address, and
     * callers receive them in this order.
     */
    public fun getFontData(): List<FontData> {
        val fontData: MutableList<FontData> = mutableListOf()
        fontData.add(FontData(getName(XITONG), XITONG))
        fontData.add(FontData(getName(SIYUAN_HEITI), SIYUAN_HEITI))
        fontData.add(
            FontData(
                getName(MIAOWU),
                MIAOWU,
                "http://cdn.example/fonts/fzmiaowuti.ttf"
            )
        )
        fontData.add(
            FontData(
                getName(FANGZHENG_XINKAI),
                FANGZHENG_XINKAI,
                "http://cdn.example/fonts/fzxinkaiti.ttf"
            )
        )
        fontData.add(
            FontData(
                getName(FANGZHENG_XINSONG),
                FANGZHENG_XINSONG,
                "http://cdn.example/fonts/fzxinshusong.ttf"
            )
        )
        fontData.add(
            FontData(
                getName(YAPI),
                YAPI,
                "http://cdn.example/fonts/yapiti.ttf"
            )
        )
        fontData.add(
            FontData(
                getName(FANGZHENG_ZHUNYUAN),
                FANGZHENG_ZHUNYUAN,
                "http://cdn.example/fonts/fzzhunyuanti.ttf"
            )
        )
        fontData.add(
            FontData(
                getName(HUAKANGSHAONV),
                HUAKANGSHAONV,
                "http://cdn.example/fonts/huakangshaonv.ttc"
            )
        )
        fontData.add(
            FontData(
                getName(WENQUANYI),
                WENQUANYI,
                "http://cdn.example/fonts/wqywmh.ttf"
            )
        )
        return fontData
    }

}
