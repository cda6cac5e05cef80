/*
 * Console driver that loads a search configuration, builds a SearchEngine and runs four fixed
 * search expressions, one after another. For each expression it prints the expression, then up to
 * five rows of every column, tab-separated. A null result set is reported on stderr and skipped.
 * Both the result set and its statement are closed after every query, including when reading
 * fails.
 */
package com.lm.common.generalsearch.test;

import com.lm.common.generalsearch.impl.GeneralSearchConfig;
import com.lm.common.generalsearch.impl.SearchEngine;
import com.lm.common.generalsearch.impl.common.SearchExpression;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Test Search Engine
 * 
 */
public class TestSearchEngine
{
    public static void main(String[] args)
    {
        // The configuration is named by a classpath-style resource path, so the file must be
        // reachable from where the test runs.
        GeneralSearchConfig gsConfig = new GeneralSearchConfig("com/lm/common/generalsearch/test/config.xml");
        // The engine is created from the loaded configuration, and its result mode is set before
        // any search runs.
        SearchEngine searchEg = SearchEngine.createSearchEngine(gsConfig);
        searchEg.setResultMode("NORMAL");

        // Each expression is one colon-separated string that starts with b. The expressions cover
        // a single record ID, an ID range, an exact title index search and a record list.
        SearchExpression[] expr = new SearchExpression[] { SearchExpression.createSearchExpression("b:RECORDID:1056859"),
                SearchExpression.createSearchExpression("b:RANGE:1000000:1001000"),
                SearchExpression.createSearchExpression("b:INDEX:TITLE:EXACT:photo"),
                SearchExpression.createSearchExpression("b:RECORDLIST:11")

        };

        for (int eachExpr = 0; eachExpr < expr.length; eachExpr++)
        {
            System.out.println(expr[eachExpr]);
            // A null return means no result set was produced; the loop prints an error and moves
            // on to the next expression.
            ResultSet rs = searchEg.search(expr[eachExpr]);
            if (rs == null)
            {
                System.err.println("ERROR: no result set");
            }
            else
            {

                try
                {
                    ResultSetMetaData meta = rs.getMetaData();
                    int totalColumn = meta.getColumnCount();
                    int row = 0;
                    // rs.next() is checked before the row limit, so after five rows are printed
                    // the cursor is advanced once more before the loop stops.
                    while (rs.next() && row < 5)
                    {
                        for (int i = 1; i <= totalColumn; i++)
                        {
                            System.out.print("\t" + rs.getString(i));
                        }
                        System.out.println();
                        row++;

                    }
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // The cleanup runs even when reading fails, so each query's cursor is closed
                    // before the next query starts.
                    try
                    {
                        // The statement is fetched before rs.close() because JDBC lets a closed
                        // result set throw on getStatement, which would leave the statement open.
                        Statement stmt = rs.getStatement();
                        rs.close();
                        if (stmt != null)
                        {
                            stmt.close();
                        }
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
