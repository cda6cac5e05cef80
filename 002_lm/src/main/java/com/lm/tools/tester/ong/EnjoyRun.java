/*
 * Runs a series of small checks and prints each result: two prefix regular expressions, an
 * in-place bubble sort, Hashtable lookup and replacement, a SHA-1 digest through Crypto, string
 * equality, and double formatting with and without StringOperator.
 */
package com.lm.tools.tester.ong;

import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.lmoperator.text.StringOperator;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

public class EnjoyRun
{
    public EnjoyRun()
    {
    	// Builds a second instance and discards it, without setting anything on this object.
    	new EnjoyRun(2);
    }
    
    public EnjoyRun(int k)
    {
    }
    
    private int k;
    
    /**
     * Sorts the array in place in ascending order (bubble sort).
     */
    private static void sortIntArray(int[] inputList)
    { 
        int i = 0;
        int j, temp;
        // Each outer pass moves the largest remaining value to index j; for {9,8,7,6,5} the first
        // pass puts 9 at index 4. An empty array skips both loops because j starts at -1.
        for(j = inputList.length - 1; j > -1; j--)
        {
            for(i = 0; i < j; i++)
            {
                if(inputList[i]>inputList[i+1])
                {
                    temp = inputList[i+1];
                    inputList[i+1] = inputList[i];
                    inputList[i] = temp;
                }
            }
        }
    }

	public static void main(String[] args)
	{
		String result = "978007035859";
		// Both checks print true here; the first pattern also accepts a 979 prefix.
		System.out.println(new StringBuilder().append(result.matches("((^978)|(^979)).*")));
		System.out.println(new StringBuilder().append(result.matches("^978.*")));
		
		int[] kk = {9,8,7,6,5};
		sortIntArray(kk);
		for(int i=0;i<kk.length;i++)
		{
			System.out.println(new StringBuilder().append(i).append(" : ").append(kk[i]));
		}
		
		Hashtable hash = new Hashtable();
		System.out.println(new StringBuilder().append("initial ").
				append(hash.get("ONE")));
		
		// get on an absent key returned null above. Putting the same key again replaces its value,
		// so the line after the second put prints 2.
		hash.put("ONE","0001");
		System.out.println(new StringBuilder().append("before ").
				append(hash.get("ONE")));
		hash.put("ONE","2");
		System.out.println(new StringBuilder().append("after ").
				append(hash.get("ONE")));
		
		try
        {
	        System.out.println(new StringBuilder().append("SHA-1 of empty string :").
	        	append(Crypto.sha1("")));
        } catch (UnsupportedEncodingException e)
        {
	        e.printStackTrace();
        } catch (NoSuchAlgorithmException e)
        {
	        e.printStackTrace();
        }

        String k = "Hello";
        String k2 = "Hello";
        
        System.out.println(new StringBuilder().append(k.equals(k2)).append("k ").append(k).append(" : k2 ").append(k2));
        
        double d_l = 12345678.912345678;
        double d_s = 0.00012345678912345678;
        
        // Appending a double uses Double.toString, which switches to E notation at 10^7 and above
        // and below 10^-3, so both values print that way.
        System.out.println(new StringBuilder().append("double : ").append(d_l).append(" , : ").append(d_s));
        
        System.out.println(new StringBuilder().append("double converted : ").append(StringOperator.toNormalDoubleString(d_l)).append(" , : ").append(StringOperator.toNormalDoubleString(d_s)).append(" , : ").append(StringOperator.toNormalDoubleString(12.345)));
	}
}
