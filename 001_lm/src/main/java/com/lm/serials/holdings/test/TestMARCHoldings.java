/*
 * Unit tests for the holdings manager and the MARC holdings display helpers. Before each test,
 * setUp gets a fresh manager and rebuilds arrays of sample field strings. Each array row is one
 * "pack": the fields of a single holdings record. Every test loads each pack into its own empty
 * record through parseMARCField and then checks the result: either that the number of data fields
 * equals the number of input strings, or that a display method returns text. Each sample string is
 * a three-digit tag, a tab, two indicator characters, and then subfields, each starting with "$"
 * and a one-character code.
 */
package com.lm.serials.holdings.test;

import com.lm.common.record.LMRecord;
import com.lm.serials.holdings.ILMHoldingsManager;
import com.lm.serials.holdings.LMHoldingsManager;
import com.lm.serials.holdings.display.MARCHoldingsDisplay;

import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestMARCHoldings {

   /**
    * 本对象主要用来帮助测试工作
    */
   private ILMHoldingsManager lmHoldingsManager;


   /*各种测试用例的数组*/
   private String[][] exampleMARC853;
   private String[][] exampleMARC854;
   private String[][] exampleMARC855;

   /**
    * In these arrays the outer index picks a pack and the inner strings are parsed into one record
    * together. Packs for the 863 to 868 tags also carry the matching 853 to 855 fields, so the
    * parser sees pattern and enumeration fields side by side in the same record.
    */
   private String[][] exampleMARC863;
   private String[][] exampleMARC864;
   private String[][] exampleMARC865;
   private String[][] exampleMARC866;
   private String[][] exampleMARC867;
   private String[][] exampleMARC868;

   /**
    * Item-level samples. Some packs mix 852, 853, 855, 863, 865, 866 and 868 fields with the 876
    * to 878 fields, so these packs test the largest records here.
    */
   private String[][] exampleMARC876;
   private String[][] exampleMARC877;
   private String[][] exampleMARC878;

   /**
    * Location and electronic-access samples, one field per pack. They are used by
    * testParsingAsMARC and by the 852 and 856 display tests.
    */
   private String[][] exampleMARC852;
   private String[][] exampleMARC856;
   
   @Before
   public void setUp() throws Exception {
      // JUnit runs setUp before every test method, so each test gets a new manager and freshly
      // built arrays. No parsed state carries over from one test to the next.
      lmHoldingsManager = LMHoldingsManager.createInstance();

      //本数组中，所有的852样例
      exampleMARC852 = new String[][]{
            {"852	02$aCtY$bMain$hLB201$i.M63"},
            {"852	81$a[location identifier]$bMain$cmezzanine stacks"},
            {"852	8#$a[location identifier]$cN.Mus.ms. 2234$dMus.ms.pr. XII/911$d13.492"},
            {"852	##$aDLC$bManuscript Division$eJames Madison Memorial Building, 1st & Independence Ave., S.E., Washington, DC USA$j4016"},
            {"852	00$a [location identifier] $bRef.$fl1e"},
            {"852	81$a[location identifier]$bRef$gholographic issue"},
            {"852	01$aNvLN$hZ67$i.L7"},
            {"852	4#$aDLC$bMicRR$jMicrofilm 82/528 MicRR"},
            {"852	51$a[location identifier]$b0108$lNYT MAG"},
            {"852	##$aDLC$bc-G&M$hG3820 1687$i.H62$mVault"},
            {"852	81$aFrPALP$bAnnex$ccenter shelves$e10, rue du G\ufffdn\ufffdral Camou$e75007 Paris$nfr"},
            {"852	81$a[location identifier]$b0131$p1100064014"},
            {"852	##$a[location identifier]$bMain$coversize shelving$qchild's graffiti on end papers"},
            {"852	0#$a[location identifier]$bMain$t1$hPZ7.D684$iA1 1979"},
            {"852	##$3v. 1-6$a[location identifier]$bScience Library$t1"},
            {"852	##$aLibrary of Congress$bPrints and Photographs Division$eWashington, D.C. 20540 USA$ndcu$uhttp://hdl.loc.gov/loc.pnp/pp.print"},
            {"852	##$aMH$cCurrent issues in R.R.$x1-54 on order in Microfiche"},
            {"852	01$aDLC$bSer Div$hA123$i.B456$zSigned by author"},
            {"852	0#$81$a[location identifier]$hcall no."}
      };
      //本数组中，所有的856样例
      exampleMARC856 = new String[][]{
            {"856	41$uhttp://www.jstor.org/journals/0277903x.html"},
            {"856	40$uhttp://www.cdc.gov/ncidod/EID/eid.htm$qtext/html"},
            {"856	41$uhttp://purl.oclc.org/OCLC/OLUC/34907403/1$xhttp://export.uswest.com/"},
            {"856	1#$uftp://harvarda.harvard.edu$kguest"},
            {"856	42$3Finding aid$uhttp://lcweb2.loc.gov/ammem/ead/jackson.sgm"},
            {"856	42$3French version$uhttp://www.cgiar.org/ifpri/reports/0297rpt/0297-fr.htm"},
            {"856	42$3Essays from annual reports$uhttp://woodrow.mpls.frb.fed.us/pubs/ar/index.html"},
            {"856	1#$uftp://wuarchive.wustl.edu/mirrors/info-mac/util/color-system-icons.hqx$s16874 bytes"},
            {"856	1#$uftp://wuarchive.wustl.edu/mirrors2/win3/games/atmoids.zip$cdecompress with PKUNZIP.exe$xcannot verify because of transfer difficulty"},
            {"856	4#$zPart of the Ovid Mental Health Collection (MHC). Follow instructions on MedMenu page for Ovid login.$uhttp://info.med.yale.edu/medmenu/info%5Fcbc.html"},
            {"856	40$uhttp://www.ref.oclc.org:2000$zAddress for accessing the journal using authorization number and password through OCLC FirstSearch Electronic Collections Online. Subscription to online journal required for access to abstracts and full text"},
            {"856	4#$uhttp://susdl.fcla.edu/cgi-bin/cgiwrap/~fdl/fdlcgi?FA00000011%2Fjpg$yElectronic resource (JPEG)"},
            {"856	4#$uhttp://susdl.fcla.edu/cgi-bin/cgiwrap/~fdl/fdlcgi?FA00000011%2Fpdf$yElectronic resource (PDF)"},
            {"856	2#$aanthrax.micro.umn.edu$b128.101.95.23"},
            {"856	1#$amaine.maine.edu$cMust be decompressed with PKUNZIP$fresource.zip"},
            {"856	0#$akentvm.bitnet$facadlist file1$facadlist file2$facadlist file3"},
            {"856	0#$auicvm.bitnet$fAN2$hListserv"},
            {"856	2#$amadlab.sprl.umich.edu$nUniversity of Michigan Weather Underground$p3000"}
      };

      //本数组中，所有的853样例
      exampleMARC853 = new String[][]{
            {"853	02$av$i(year)$wg$ypyyyy1/yyy2"},
            {"853	20$81$av.$bno.$u2$vr$i(year)$j(month)$k(day)$wj$ypd01,10,20"},
            {"853	20$81$av.$bno.$u12$vr$i(year)$j(month)$wm$x11"},
            {"853	23$81$av.$bno.$u4$vr$i(year)$j(season)$wq$x21"},
            {"853	00$81$a(year)$w4"},
            {"853	01$82$anew ser.:v."},
            {"853	03$81$a(unit)"},
            {"853	03$81$av.$bno."},
            {"853	00$81$av.$bsect.$u12$vr$cno.$u7$vr$dpt.$uvar$vr$i(year)$j(month)$k(day)$lweek$wd$x01"},
            {"853	22$81$av.$bno.$u04$vr$i(year)$j(month)$wq$x12$tc"},
            {"853	10$81$av.$bno.$u8$vr$i(year)$j(month)$wm$x01$ypm 01/02, 03, 04, 05, 06/07, 08/09, 10, 11/12"},
            {"853	03$81$av.$bno.$ww$yow01,0699we,0700we,0801we,0802we,0803we,0804we,98we,99we"},
            {"853	20$81$av.$bno.$u48$vr$ww$x0101$yow05we"},
            {"853	20$81$av.$bissue$i(year)$j(month)$k(day)$ww$zaaarab"},
            {"853	20$81$av.$bno.$u48$vr$ww$x0101$yow05we$zaaan##"},
            {"853	02$81$av.$bno.$u52$vc$ww$yce251/52"},
            {"853	02$av.$i(year)$wg$ypyyyy1/yyy2"},
            {"853	02$81$av.$bno.$u6$vr$ws$x01,02,03,04,05,06,07,08,09,10,11,12$ypw02we,04we$yce21/3,4/6"},
            {"853	02$81$av.$bno.$u6$vr$ws$x01,02,03,04,05,06,07,08,09,10,11,12 $ypw02we,04we$yce21/3,4/6"},
            {"853	02$81$av.$bno.$u52$vc$ww$yce251/52"},
            {"853	20$81.0$a(year)$b(month)$c(day)$ww$ycw1203/1204"},
            {"853	03$81$av.$bno.$ww$yow0100we,0699we,0700we,0801we, 0802we,0803we,0804we,98we,99we"},
            {"853	20$81$av.$bno.$u48$vr$ww $x0101$yow05we"},
            {"853	03$av.$bno.$u12$vr$i(year)$j(month)$wm$x01$ypw02we$ypw0402th,0501we"},
            {"853	02$av.$bno.$u52$vr$wc$x07$ypw00mo,00th$yod0101,0704,1225$yow0901mo,1104th"},
            {"853	02$av.$i(year)$wg$ypyyyy1/yyy2"},
            {"853	02$81.0$av.$bno.$u51$vc$i(year)$j(month)$ww$ycw1204/1205$yce251/52"},
            {"853	02$81.0$av.$bno.$u6$vr$i(year)$j(month)$wb$ype21,3,5,7,9,11"},
            {"853	02$81.0$av.$bno.$u12$vr$i(year)$j(month)$wm$yce27/8$ycm07/08"},
            {"853	02$av.$bno.$u6$vr$we$ypw02we,04we$yce21/3,4/6"},
            {"853	02$81.0$av.$bno.$u52$vc$ww$yce251/52"},
            {"853	20$81.0$a(year)$b(month)$c(day)$ww$ycw1203/1204"},
            {"853	02$81.0$av.$bno.$u12$vr$i(year)$j(month)$wm$yce27/8$yom08"},
            {"853	02$81.0$av.$bno.$u11$vr$i(year)$j(month)$w11$ycm07/08"},
            {"853	02$81.0$av.$bno.l$u92$vc$i(year)$j(month)$wd$x01,04,07,10$ycd0704/0705, 1224/1225 $yce2185/186,358/359$nBased on v. 11, no. 2172/2173, December 24/December 25, 2001."}
      };

      // One 854 field per pack, so after parsing, each record in testParsingAsMARC must hold
      // exactly one data field.
      exampleMARC854 = new String[][]{
            {"854	00$81$aSupplement to v.$i(year)$wa"},
            {"854	33$81$a(year)$b(month)"},
            {"854	00$81$a(year)$omap supplement"},
            {"854	00$81$av.$bsuppl."},
            {"854	00$81$a(year)$wa"},
            {"854	03$81$a(year)$b(month)$c(day)$wd$yodsa"},
            {"854	02$81$av.$bno.$u11$vr$i(year)$j(month)$wm$x01$ycm07/08"},
            {"854	03$81$av.$bno.$u10$vr$i(year)$j(month)$wm$x09$yom07,08"},
            {"854	23$81$av.$bno.$u3$vr$i(year)$j(season)$w3$x21$yps21,22,23"},
            {"854	03$81$a(year)$b(month)$c(day)$wd$yodsa"},
            {"854	02$81$av.$bno.$u11$vr$i(year)$j(month)$wm$x01$ypm01,02,03,04,05,06,07/08,09,10,11,12"},
            {"854	03$81$av.$bno.$u10$vr$i(year)$j(month)$w10$x09$yom07,08"},
            {"854	03$81$av.$bno.$u4$vr$i(year)$j(month)$w4$x01$yps21,22,23,24"}
      };
      // Three single-field 855 packs. The third has only an "$a" subfield, the smallest input
      // here.
      exampleMARC855 = new String[][]{
            {"855	##$81$a(year)$oalphabetical index"},
            {"855	##$81$a(year)$oten year cumulation"},
            {"855	##$81$av."}
      };
      // The first pack has one 853 and three 863 strings, so testParsingAsMARC expects 4 data
      // fields for it. The second pack has two strings and expects 2.
      exampleMARC863 = new String[][]{
            {"853	20$81$ano$i(year)$j(month)$wm$ycm08/09",
                  "863	40$81.1$a29-37$i1983$j03-12",
                  "863	40$81.2$a38-48$i1984",
                  "863	40$81.3$a49-50$i1985$j01-02$zCeased publ. with issue no. 50"},
            {"853	20$81$a(year)$b(month)$u12$vr$wm$x01",
                  "863	40$81.1$a1989$b02-05"}
      };
      // The first pack is 853, 854, three 863 and one 864, which is 6 strings, so 6 data fields
      // are expected. The second pack also has 6 strings.
      exampleMARC864 = new String[][]{
            {"853	20$81$av.$bno.$u6$vr$i(year)$j(month)$wm$x01,07",
                  "854	20$81$a(year)$b(month)$wx",
                  "863	30$81.1$a18-173$i1907-1988",
                  "863	40$81.2$a174$b1-6$i1988$j07-12",
                  "863	40$81.3$a175$b1-5$i1989$j01-05",
                  "864	30$81.1$a1910-1988"},
            {"853	20$81$av.$bptie$u4$vr$cno$u13$vr$dfasc.$u2$vr$i(year)$j(semester)$k (month)$l(day)$ww$x01",
                  "854	00$81$aSuppl\ufffdment de concours$i(year)$j(month)$wx",
                  "863	41$81.1$a1$b1$c1$d1$i1980$j1$k01$l04",
                  "863	40$81.2$a2-7$i1981-1986$zEach vol. bound separately",
                  "863	40$81.3$a8$b1-3$i1987$j1-3",
                  "864	40$81.1$a1-3$i1983-1985"}
      };
      // The first inner array ends with a trailing comma. Java allows this in array initializers
      // and adds no empty element, so the pack still has four strings and four expected fields.
      exampleMARC865 = new String[][]{
            {"853	23$81$av.$i(year)",
                  "855	##$81$a(year)$oalphabetical index",
                  "863	30$81.1$a1-84$i1936-1978",
                  "865	4#$81.1$a1969/1978$oTen year cumulative index",
            },
            {"853	20$81$av.$u12$vr$i(year)$j(month)$wm$x01",
                  "855	##$81$a(year)$wa",
                  "863	30$81.1$a1-5$i1918-1922$zMar. 1919 issue cut up as of Jan. 1989",
                  "865	4#$81.1$a1918-1921$oIndex$zbound at end of volume to which it applies"}
      };
      // A single pack of four strings: one 853, two 863 and one 866.
      exampleMARC866 = new String[][]{
            {"853	20$81$av.$bno.$u9$vr$i(year)$j(month)$wm$x01$yom06,07,08",
                  "863	31$81.1$a1-4$i1941-1943",
                  "863	32$81.2$a6-86$i1945-1987",
                  "866	31$80$a1-86 (1941-1987)$xbound in 2 v. per year$zSome issues missing"}
      };

      // One 854, seven 864 and one 867, so 9 strings. The expected count is 9 only if parsing
      // keeps several fields with the same tag as separate data fields.
      exampleMARC867 = new String[][] {
            {"854	10$81$a(year)$b(month)$wx",
                  "864	43$81.1$a1910$b05",
                  "864	43$81.2$a1911$b05",
                  "864	43$81.3$a1912$b02",
                  "864	43$81.4$a1913$b06",
                  "864	43$81.5$a1914$b03",
                  "864	43$81.6$a1915$b03",
                  "864	43$81.7$a1916$b07",
                  "867	40$80$aSupplements 1910-1916$zBound with other issues for the year"
            }
      };

      // Five strings: one 855, three 865 and one 868.
      exampleMARC868 = new String[][] {
            {"855	##$81$a(year)$oalphabetical index",
                  "865	42$81.1$a1937-1942",
                  "865	42$81.2$a1946-1968",
                  "865	42$81.3$a1969-1978$oTen year cumulative index",
                  "868	40$80$a1937-1942, 1946-1968, plus 1969/1978 cumulative vol."
            }
      };
      
      // Two packs, of 2 and 6 strings. The second puts two 863 and two 876 fields in one record.
      exampleMARC876 = new String[][] {
            {
               "852	00$aTxAM$bStacks$hHD9195.A5$iW5",
               "876	##$aAAH8128-1-1$c$13.75$pA14802137389"
            },
            {
               "852	01$aNvLN$hZ671$i.L7",
               "853	20$81$av.$bno.$u12$vr$i(year)$j(month)",
               "863	40$81.1$a108$b1-6$i1989$j1-6",
               "863	40$81.2$a108$b7-12$i1989$j7-12",
               "876	##$81.1$aAAA1000-1-1$pA1481283827",
               "876	##$81.2$aAAA1000-1-3$pA1481283831"
            }
      };

      // Seven strings. It repeats the first 864 pack and adds one 877 field.
      exampleMARC877 = new String[][] {
            {
               "853	20$81$av.$bno.$u6$vr$i(year)$j(month)$wm$x01,07",
               "854	20$81$a(year)$b(month)$wx",
               "863	30$81.1$a18-173$i1907-1988",
               "863	40$81.2$a174$b1-6$i1988$j07-12",
               "863	40$81.3$a175$b1-5$i1989$j01-05",
               "864	30$81.1$a1910-1988",
               "877	##$31986$aACC8761-3-2$jLost$pJ87958763"
            }
      };
      // Packs of 7 and 11 strings. The second holds two 855, two 865 and two 878 fields, whose
      // "$8" values differ.
      exampleMARC878 = new String[][] {
            {
               "852	01$aTxAM$bReference$hRA423$i.B24",
               "866	#0$80$av. 5",
               "868	#0$80$aChronological Index",
               "868	#0$80$a Alphabetic Index",
               "876	##$3v.5$aABH1332-1-3$p A14828301589",
               "878	##$3Chronological index$aABH1332-1-4$pA14828301588",
               "878	##$3Alphabetic index$aABH1332-1-5$pA14801389752"
            },
            {
               "852	01$aCaOON$bChem$hQD79.C454$iLSS",
               "853	33$81$av.$i(year)",
               "855	##$81$av.$i(year)$osubject index",
               "855	##$82$av.$i(year)$oauthor index",
               "863	40$81.1$a1-8$i1973-1982",
               "863	40$81.2$a9$i1983",
               "865	41$81.1$a2$i1982/1983", 
               "865	41$82.1$a2$i1982/1983", 
               "876	##$81.2$aADF1383-1-1$pA14802938478",
               "878	##$81.1$aADF1383-1-2$pA14809183075", 
               "878	##$82.1$aADF1383-1-3$pA14809813780"
            }
      };
   }

   /**
    * 将following中的每个字段解析后加入记录，不包含MARC的头
    * @param rd，目标记录
    * @param following，字段数组，不包含MARC头
    */
   private void addMARCFieldsByArray(LMRecord rd, String[] following) {
      // Parses the strings in array order, relying on parseMARCField to add the parsed field to
      // rd. The method returns nothing; the caller reads the result back from rd.
      for (String temp : following) {
         lmHoldingsManager.parseMARCField(rd, temp);
      }
   }
   /**
    * 测试解析，就是是否能解析成功
    */
   @Test
   public void testParsingAsMARC(){
      //类似海绵一样，放开什么内容都放进来
      ArrayList<String[][]> allTestCases = new ArrayList<>();
      // The list order is the order in which groups are checked. The first failed assertion ends
      // the whole test, so any packs in later groups are not checked in that run.
      allTestCases.add(exampleMARC853);
      allTestCases.add(exampleMARC854);
      allTestCases.add(exampleMARC855);
      allTestCases.add(exampleMARC863);
      allTestCases.add(exampleMARC864);
      allTestCases.add(exampleMARC865);
      allTestCases.add(exampleMARC866);
      allTestCases.add(exampleMARC867);
      allTestCases.add(exampleMARC868);
      allTestCases.add(exampleMARC876);
      allTestCases.add(exampleMARC877);
      allTestCases.add(exampleMARC878);
      
      allTestCases.add(exampleMARC852);
      allTestCases.add(exampleMARC856);
      

      // Two loops: the outer one over tag groups, the inner one over the packs in each group. Each
      // pack is checked on its own.
      for (String[][] examples : allTestCases) {
         for (String[] examplePack : examples) {
            // A new empty record for each pack keeps the field count from including fields parsed
            // for an earlier pack.
            LMRecord rd = lmHoldingsManager.createEmptyHoldingsRecord();
            Assert.assertNotNull("creating blank LMRecord", rd);
            // Confirms that the starting count is zero, so the final count measures only what this
            // pack added.
            Assert.assertEquals("blank LMRecord must have 0 MARC field.", 0, rd.getMarcField().getRecord().getDataFields().size());
            
            //进行了准备工作，下面开解析，记录在rd中
            for (String temp : examplePack) {
               // Same as addMARCFieldsByArray, written inline. For a pack of four strings the
               // record must end with exactly four data fields. The check fails if parsing merges
               // fields that share a tag, drops a string, or adds extra fields.
               lmHoldingsManager.parseMARCField(rd, temp);
            }
            //最终解析，所有的example都必须最终完成
            Assert.assertEquals("parsed MARC fields must have same number as the input", examplePack.length, rd.getMarcField().getRecord().getDataFields().size());
         }
      }
      
   }

   @Test
   public void testDisplaying852(){
      // Each 852 pack holds one string, so display852 sees a record with a single 852 field.
      for (String[] examplePack : exampleMARC852) {
         //预备工作：创建一个记录，然后将几个852 example 都装进来
         LMRecord rd = lmHoldingsManager.createEmptyHoldingsRecord();
         // Fields have to be in the record before display852 is called, because the display reads
         // them back from the record.
         addMARCFieldsByArray(rd, examplePack);

         //正式工作：显示出来
         String display = MARCHoldingsDisplay.display852(rd);

         //单元测试的常见方式
         Assert.assertNotNull("Display text is null", display);
         Assert.assertNotSame("Display length is zero", 0, display.length());

      }
   }
   @Test
   public void testDisplaying856(){
      // Same flow as the 852 test, but using the 856 samples and display856.
      for (String[] examplePack : exampleMARC856) {
         //预备工作：创建一个记录，然后将几个856 example 都装进来
         LMRecord rd = lmHoldingsManager.createEmptyHoldingsRecord();
         addMARCFieldsByArray(rd, examplePack);

         //正式工作：显示出来
         String display = MARCHoldingsDisplay.display856(rd);

         //单元测试的常见方式
         Assert.assertNotNull("Display text is null", display);
         Assert.assertNotSame("Display length is zero", 0, display.length());

      }
   }
   @Test
   public void testDisplayingPattern() {
      //类似海绵一样，放开什么内容都放进来
      ArrayList<String[][]> allTestCases = new ArrayList<>();
      // Only the 853, 854 and 855 groups go here, because displayPattern is the method under test
      // and these packs contain only those tags.
      allTestCases.add(exampleMARC853);
      allTestCases.add(exampleMARC854);
      allTestCases.add(exampleMARC855);

      for (String[][] examples : allTestCases) {
         for (String[] examplePack : examples) {
            //预备工作：创建一个记录，然后将这个数组包含的全部内容都装进去
            LMRecord rd = lmHoldingsManager.createEmptyHoldingsRecord();
            addMARCFieldsByArray(rd, examplePack);
            // Prints the input strings before the rendered text, so the console shows each pack's
            // fields followed by its display.
            for (String temp : examplePack) {
               System.out.println("Field:" + temp);
            }

            //正式工作：显示出来
            String display = MARCHoldingsDisplay.displayPattern(rd);

            //单元测试的常见方式
            Assert.assertNotNull("Display text is null", display);
            Assert.assertNotSame("Display length is zero", 0, display.length());

            // Prints a dashed line after each display to separate one pack's output from the next.
            System.out.println(display+
                  "-------------------------------------");
         }
      }
   }

   @Test
   public void testParsing853() {
      Assert.fail("Not implemented yet");
   }

   @Test
   public void testParsing854() {
      Assert.fail("Not implemented yet");
   }

   @Test
   public void testParsing855() {
      Assert.fail("Not implemented yet");
   }

   @Test
   public void testParsing863() {
      Assert.fail("Not implemented yet");
   }

   @Test
   public void testParsing864() {
      Assert.fail("Not implemented yet");
   }

   @Test
   public void testParsing865() {
      Assert.fail("Not implemented yet");
   }

   @Test
   public void testParsing866() {
      Assert.fail("Not implemented yet");
   }

   @Test
   public void testParsing867() {
      Assert.fail("Not implemented yet");
   }

   @Test
   public void testParsing868() {
      Assert.fail("Not implemented yet");
   }

   @Test
   public void testParsing876() {
      Assert.fail("Not implemented yet");
   }

   @Test
   public void testParsing877() {
      Assert.fail("Not implemented yet");
   }

   @Test
   public void testParsing878() {
      Assert.fail("Not implemented yet");
   }

}
