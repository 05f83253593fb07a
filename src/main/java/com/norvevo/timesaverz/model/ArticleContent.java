/*
 * Wraps a single content string, exposed only through a getter.
 */
package com.norvevo.timesaverz.model;

public class ArticleContent
{
    String content;

    public String getContent()
    {
        return content;
    }
}
