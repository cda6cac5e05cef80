/*
 * String list whose toString wraps each element in double quotes and joins them with commas, e.g.
 * a, b gives "a","b".
 */
package com.lm.common.notice;

import java.util.ArrayList;

public class NoticeMsgParams extends ArrayList<String>
{
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		// Needs at least one element, since get(0) throws on an empty list.
		sb.append("\"").append(this.get(0)).append("\"");

		for (int i = 1; i < this.size(); i++)
		{
			sb.append(",").append("\"").append(this.get(i)).append("\"");
		}

		return sb.toString();
	}
}
