// Stand-in for com.mcxtzhang.indexlib (SuspensionIndexBar): fills pinyin + letter tag and sorts rows (pinyin4j).
package com.mcxtzhang.indexlib.IndexBar.helper;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndexBarDataHelperImpl {
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public IndexBarDataHelperImpl() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Sets pinyin and tag (first letter A-Z, else "#") on rows that need pinyin, then sorts those rows by
     * pinyin with "#" last; rows with isNeedToPinyin()==false keep their places.
     */
    public IndexBarDataHelperImpl sortSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
        if (datas == null) return this;
        List<Integer> slots = new ArrayList<>();
        List<BaseIndexPinyinBean> rows = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            BaseIndexPinyinBean bean = datas.get(i);
            if (!bean.isNeedToPinyin()) continue;
            String pinyin = toPinyin(bean.getTarget());
            char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
            bean.setBaseIndexPinyin(pinyin);
            bean.setBaseIndexTag(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
            slots.add(i);
            rows.add(bean);
        }
        Collections.sort(rows, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                boolean ha = "#".equals(a.getBaseIndexTag()), hb = "#".equals(b.getBaseIndexTag());
                if (ha != hb) return ha ? 1 : -1;
                return a.getBaseIndexPinyin().compareTo(b.getBaseIndexPinyin());
            }
        });
        @SuppressWarnings("unchecked")
        List<BaseIndexPinyinBean> list = (List<BaseIndexPinyinBean>) datas;
        for (int i = 0; i < slots.size(); i++) list.set(slots.get(i), rows.get(i));
        return this;
    }

    private String toPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        if (text == null) return "";
        for (char c : text.trim().toCharArray()) {
            String[] readings = null;
            try {
                // Readings come from pinyin4j, while the library itself uses TinyPinyin; a
                // character with several readings takes pinyin4j's first one.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c).toUpperCase());
        }
        return sb.toString();
    }
}
