/*
 * Maps MALE to code 1 and FEMALE to 2 through overridden resolveValue methods; fromValue reverses
 * it.
 */
package jp.co.belnovan.android.watashimove2.type;

public enum Gender {

  MALE {
    @Override
    protected int resolveValue() {
      return 1;
    }
  },

  FEMALE {
    @Override
    protected int resolveValue() {
      return 2;
    }
  };

  protected abstract int resolveValue();

  public int getValue() {
    return resolveValue();
  }

  /**
   * 性別値から性別を取得する。
   *
   * @param code 性別値
   * @return 性別
   */
  public static Gender fromValue(final Integer code) {

    for (final Gender gender : Gender.values()) {
      // code is unboxed for ==, so null throws NullPointerException; an unknown code gives null.
      if (gender.getValue() == code) {
        return gender;
      }
    }

    return null;
  }
}
