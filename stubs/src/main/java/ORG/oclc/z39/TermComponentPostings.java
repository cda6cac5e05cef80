/*
 * Stands in for the OCLC Z39.50 client library (ORG.oclc.z39), which no registry serves. Written from
 * LM's callers (com.lm.common.z39.Z3950Client), which only print these: the postings of one term of
 * OCLC's ranking information. Z39session decodes no such OCLC extension, so none are made.
 */
package ORG.oclc.z39;

public class TermComponentPostings
{
}
