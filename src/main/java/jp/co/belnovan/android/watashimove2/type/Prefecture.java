/*
 * Lists Japan's 47 prefectures, each constant overriding resolveCode and resolveName to give an
 * integer code and its Japanese name, which the public getters forward. Codes run from 1 to 47 in
 * declaration order, so getNames, which keeps that order, puts the prefecture with code n at index
 * n - 1. fromCode and fromName scan values() and return null when nothing matches, letting a
 * stored code or a picked name become a constant again.
 */
package jp.co.belnovan.android.watashimove2.type;

import java.util.ArrayList;
import java.util.List;

public enum Prefecture {

  /**
   * Code 1 and index 0 of getNames; inserting a constant above it would shift every getNames index
   * while the codes stay put.
   */
  HOKKAIDO {
    @Override
    protected Integer resolveCode() {
      return 1;
    }

    @Override
    protected String resolveName() {
      return "北海道";
    }
  },

  AOMORI {
    @Override
    protected Integer resolveCode() {
      return 2;
    }

    @Override
    protected String resolveName() {
      return "青森県";
    }
  },

  IWATE {
    @Override
    protected Integer resolveCode() {
      return 3;
    }

    @Override
    protected String resolveName() {
      return "岩手県";
    }
  },

  MIYAGI {
    @Override
    protected Integer resolveCode() {
      return 4;
    }

    @Override
    protected String resolveName() {
      return "宮城県";
    }
  },

  AKITA {
    @Override
    protected Integer resolveCode() {
      return 5;
    }

    @Override
    protected String resolveName() {
      return "秋田県";
    }
  },

  YAMAGATA {
    @Override
    protected Integer resolveCode() {
      return 6;
    }

    @Override
    protected String resolveName() {
      return "山形県";
    }
  },

  FUKUSHIMA {
    @Override
    protected Integer resolveCode() {
      return 7;
    }

    @Override
    protected String resolveName() {
      return "福島県";
    }
  },

  IBARAKI {
    @Override
    protected Integer resolveCode() {
      return 8;
    }

    @Override
    protected String resolveName() {
      return "茨城県";
    }
  },

  TOCHIGI {
    @Override
    protected Integer resolveCode() {
      return 9;
    }

    @Override
    protected String resolveName() {
      return "栃木県";
    }
  },

  GUNMA {
    @Override
    protected Integer resolveCode() {
      return 10;
    }

    @Override
    protected String resolveName() {
      return "群馬県";
    }
  },

  SAITAMA {
    @Override
    protected Integer resolveCode() {
      return 11;
    }

    @Override
    protected String resolveName() {
      return "埼玉県";
    }
  },

  CHIBA {
    @Override
    protected Integer resolveCode() {
      return 12;
    }

    @Override
    protected String resolveName() {
      return "千葉県";
    }
  },

  /**
   * fromCode(13) and fromName("東京都") both return this constant, and getNames()[12] is its name.
   */
  TOKYO {
    @Override
    protected Integer resolveCode() {
      return 13;
    }

    @Override
    protected String resolveName() {
      return "東京都";
    }
  },

  KANAGAWA {
    @Override
    protected Integer resolveCode() {
      return 14;
    }

    @Override
    protected String resolveName() {
      return "神奈川県";
    }
  },

  NIIGATA {
    @Override
    protected Integer resolveCode() {
      return 15;
    }

    @Override
    protected String resolveName() {
      return "新潟県";
    }
  },

  TOYAMA {
    @Override
    protected Integer resolveCode() {
      return 16;
    }

    @Override
    protected String resolveName() {
      return "富山県";
    }
  },

  ISHIKAWA {
    @Override
    protected Integer resolveCode() {
      return 17;
    }

    @Override
    protected String resolveName() {
      return "石川県";
    }
  },

  FUKUI {
    @Override
    protected Integer resolveCode() {
      return 18;
    }

    @Override
    protected String resolveName() {
      return "福井県";
    }
  },

  YAMANASHI {
    @Override
    protected Integer resolveCode() {
      return 19;
    }

    @Override
    protected String resolveName() {
      return "山梨県";
    }
  },

  NAGANO {
    @Override
    protected Integer resolveCode() {
      return 20;
    }

    @Override
    protected String resolveName() {
      return "長野県";
    }
  },

  GIFU {
    @Override
    protected Integer resolveCode() {
      return 21;
    }

    @Override
    protected String resolveName() {
      return "岐阜県";
    }
  },

  SHIZUOKA {
    @Override
    protected Integer resolveCode() {
      return 22;
    }

    @Override
    protected String resolveName() {
      return "静岡県";
    }
  },

  AICHI {
    @Override
    protected Integer resolveCode() {
      return 23;
    }

    @Override
    protected String resolveName() {
      return "愛知県";
    }
  },

  MIE {
    @Override
    protected Integer resolveCode() {
      return 24;
    }

    @Override
    protected String resolveName() {
      return "三重県";
    }
  },

  SHIGA {
    @Override
    protected Integer resolveCode() {
      return 25;
    }

    @Override
    protected String resolveName() {
      return "滋賀県";
    }
  },

  /**
   * fromName compares exactly, so the suffix is part of the key: "京都府" matches KYOTO and "京都" does
   * not.
   */
  KYOTO {
    @Override
    protected Integer resolveCode() {
      return 26;
    }

    @Override
    protected String resolveName() {
      return "京都府";
    }
  },

  /**
   * fromCode(27) returns this constant; getNames()[26] is its name.
   */
  OSAKA {
    @Override
    protected Integer resolveCode() {
      return 27;
    }

    @Override
    protected String resolveName() {
      return "大阪府";
    }
  },

  HYOGO {
    @Override
    protected Integer resolveCode() {
      return 28;
    }

    @Override
    protected String resolveName() {
      return "兵庫県";
    }
  },

  NARA {
    @Override
    protected Integer resolveCode() {
      return 29;
    }

    @Override
    protected String resolveName() {
      return "奈良県";
    }
  },

  WAKAYAMA {
    @Override
    protected Integer resolveCode() {
      return 30;
    }

    @Override
    protected String resolveName() {
      return "和歌山県";
    }
  },

  TOTTORI {
    @Override
    protected Integer resolveCode() {
      return 31;
    }

    @Override
    protected String resolveName() {
      return "鳥取県";
    }
  },

  SHIMANE {
    @Override
    protected Integer resolveCode() {
      return 32;
    }

    @Override
    protected String resolveName() {
      return "島根県";
    }
  },

  OKAYAMA {
    @Override
    protected Integer resolveCode() {
      return 33;
    }

    @Override
    protected String resolveName() {
      return "岡山県";
    }
  },

  HIROSHIMA {
    @Override
    protected Integer resolveCode() {
      return 34;
    }

    @Override
    protected String resolveName() {
      return "広島県";
    }
  },

  YAMAGUCHI {
    @Override
    protected Integer resolveCode() {
      return 35;
    }

    @Override
    protected String resolveName() {
      return "山口県";
    }
  },

  TOKUSHIMA {
    @Override
    protected Integer resolveCode() {
      return 36;
    }

    @Override
    protected String resolveName() {
      return "徳島県";
    }
  },

  KAGAWA {
    @Override
    protected Integer resolveCode() {
      return 37;
    }

    @Override
    protected String resolveName() {
      return "香川県";
    }
  },

  EHIME {
    @Override
    protected Integer resolveCode() {
      return 38;
    }

    @Override
    protected String resolveName() {
      return "愛媛県";
    }
  },

  KOCHI {
    @Override
    protected Integer resolveCode() {
      return 39;
    }

    @Override
    protected String resolveName() {
      return "高知県";
    }
  },

  FUKUOKA {
    @Override
    protected Integer resolveCode() {
      return 40;
    }

    @Override
    protected String resolveName() {
      return "福岡県";
    }
  },

  SAGA {
    @Override
    protected Integer resolveCode() {
      return 41;
    }

    @Override
    protected String resolveName() {
      return "佐賀県";
    }
  },

  NAGASAKI {
    @Override
    protected Integer resolveCode() {
      return 42;
    }

    @Override
    protected String resolveName() {
      return "長崎県";
    }
  },

  KUMAMOTO {
    @Override
    protected Integer resolveCode() {
      return 43;
    }

    @Override
    protected String resolveName() {
      return "熊本県";
    }
  },

  OITA {
    @Override
    protected Integer resolveCode() {
      return 44;
    }

    @Override
    protected String resolveName() {
      return "大分県";
    }
  },

  MIYAZAKI {
    @Override
    protected Integer resolveCode() {
      return 45;
    }

    @Override
    protected String resolveName() {
      return "宮崎県";
    }
  },

  KAGOSHIMA {
    @Override
    protected Integer resolveCode() {
      return 46;
    }

    @Override
    protected String resolveName() {
      return "鹿児島県";
    }
  },

  /**
   * Last constant, code 47; fromCode(48) or fromCode(0) finds nothing and returns null.
   */
  OKINAWA {
    @Override
    protected Integer resolveCode() {
      return 47;
    }

    @Override
    protected String resolveName() {
      return "沖縄県";
    }
  };

  /**
   * Each constant returns a different code, 1 to 47, so the first match in fromCode is the only
   * one; the type is Integer, which fromCode compares with equals.
   */
  protected abstract Integer resolveCode();

  /**
   * Each constant returns a distinct literal, so fromName finds at most one match.
   */
  protected abstract String resolveName();

  /**
   * The code comes from the override, not from ordinal(), so e.g. TOKYO keeps 13 even though its
   * ordinal is 12.
   */
  public Integer getCode() {
    return resolveCode();
  }

  /**
   * The name is the literal in the override, not a string resource, so it does not change with the
   * device locale.
   */
  public String getName() {
    return resolveName();
  }

  /**
   * コードから県を取得する。
   *
   * @param code コード
   * @return 県
   */
  public static Prefecture fromCode(final Integer code) {

    // Uses getCode().equals(code), so a null code returns null instead of throwing; code 0 or
    // above 47 also gives null.
    for (final Prefecture prefecture : Prefecture.values()) {
      if (prefecture.getCode().equals(code)) {
        return prefecture;
      }
    }

    return null;
  }

  /**
   * 県の名前から県を取得する。
   *
   * @param name 県の名前
   * @return 県
   */
  public static Prefecture fromName(final String name) {

    // Exact match on the full name including its 都, 道, 府 or 県 suffix; a null, empty or unknown
    // name returns null.
    for (final Prefecture prefecture : Prefecture.values()) {
      if (prefecture.getName().equals(name)) {
        return prefecture;
      }
    }

    return null;
  }

  /**
   * 県名列挙配列を返す。
   *
   * @return 県名配列
   */
  public static String[] getNames() {

    // Collects names in declaration order, e.g. names[0] is HOKKAIDO's and names[46] OKINAWA's.
    final List<String> names = new ArrayList<String>();
    for (final Prefecture prefecture : Prefecture.values()) {
      names.add(prefecture.getName());
    }

    // A zero-length array argument lets toArray allocate one of the right size, 47.
    return names.toArray(new String[0]);
  }
}
