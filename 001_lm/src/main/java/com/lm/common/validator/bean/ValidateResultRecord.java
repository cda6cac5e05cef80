/*
 * Holds one validation error as a numeric code plus free option text, and builds its message from
 * both through ValidatorMessage. Equality treats every code -1 record as equal whatever its text,
 * and hashCode returns -1 for those so equal records hash alike. getValidationMessage joins the
 * messages of an array with newlines.
 */
package com.lm.common.validator.bean;

import com.lm.common.validator.impl.ValidatorMessage;

public class ValidateResultRecord {
	private int code;
	private String optionError;
	
	public ValidateResultRecord(int errorCode, String optionError) {
		this.code = errorCode;
		// new String throws NullPointerException on a null option text, so callers must pass a
		// non-null string.
		this.optionError = new String(optionError);
	}
	
	public int getErrorCode() {
		return code;
	}
	
	public String getErrorMessage() {
		return ValidatorMessage.getMessage(code, optionError);
	}
	
	public String getOptionErrorText() {
		return optionError;
	}
	
	@Override
	public Object clone() {
		return new ValidateResultRecord(this.code, this.optionError);
	}
	
	@Override
	public String toString() {
		return "{[" + code + " " + optionError + "]_" + getErrorMessage() + "}";
	}
	
	/**
	 * 	バリデーションエラーを改行で連結した文字列を返します
	 * 	エラーがない場合は"Correct"、nullの場合は"No validation"を返します
	 * @param validateResult
	 * @return "No validation", "Correct" or "error1\nerror2\n..."
	 */
	public static String getValidationMessage(ValidateResultRecord[] validateResult) {
		// Null means no validation ran, while an empty array means it passed; each error otherwise
		// ends with "\n".
		if (validateResult == null)
			return "No validation";
		
		if (validateResult.length == 0)
			return "Correct";
		
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < validateResult.length; i++)
			buffer.append(validateResult[i].getErrorMessage() + "\n");
		
		return buffer.toString();
	}
	
	/**
	 * 	同一かどうかを判断します.
	 * 	このクラスと同一クラスでない場合は無条件にfalseとします.
	 * 	論理条件は以下.<br>
	 * 	・エラーコードが同一の場合で固有情報が同一の場合
	 * 	・エラーコードが共に-1の場合(固有情報は問わない)
	 */
	@Override
	public boolean equals(Object obj) {
		// Exact class comparison, so subclasses never equal this; a null argument throws instead
		// of returning false.
		if (obj.getClass().equals(this.getClass())) {
			ValidateResultRecord objRecord = (ValidateResultRecord) obj;
			
			if (this.code == -1 && objRecord.code == this.code)
				return true;
			
			if (this.code == objRecord.code && this.optionError.equals(objRecord.optionError))
				return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		if (code == -1)
			return code;
		return 31 * code + optionError.hashCode();
	}
}
