/*
 * Builds a JasperReports print from a report template and one of several kinds of data, then shows
 * it in a dialog. A caller sets the template with setJasperFile, may add parameters, calls one
 * generate method and then showReportDlg. The generateJPReport methods load a .jrxml file from
 * disk and compile it before filling it. The WithJasperFile methods read an already compiled
 * report from the system class path through fillFromClassPath. Each generate method stores its
 * result in jp and returns false rather than throwing when JasperReports fails; on failure jp
 * keeps the result of any earlier call.
 */
package com.lm.common.report;

import com.lm.common.config.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanArrayDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class ReportBuilder {
    /**
     * Filled print that showReportDlg displays; it stays null until a generate method succeeds.
     */
    JasperPrint jp;

    /**
     * Design and compiled report from the latest disk-based generate call. They are only read
     * inside the method that set them.
     */
    JasperDesign jasDesign = null;

    JasperReport report = null;

    /**
     * Template parameters passed to every fill. The same map is reused across calls, so values
     * added with setTemplateParam persist for later reports built by this instance.
     */
    HashMap param;

    /**
     * Used as a file system path by the disk-based methods and as a class-path resource name by
     * the WithJasperFile methods. It starts empty, so setJasperFile must come before any generate
     * call.
     */
    String jasperFile;

    public ReportBuilder() {
        jp = null;
        param = new HashMap();
        // These keys are the parameter names that templates refer to. REPORT_LOCALE is the
        // JasperReports built-in parameter that controls locale-dependent formatting.
        param.put("LM_ORG_LOGO", ReportConfig.logoFilePath);
        param.put("LM_ORG_BANNER", ReportConfig.bannerFilePath);
        param.put("LM_ORG_TITLE", ReportConfig.orgTitle);
        param.put("LM_ORG_ADDR", ReportConfig.orgAddr);
        param.put("REPORT_LOCALE", Config.getLocale());
        param.put("BarcodeTitle", ReportConfig.barcodeTitle);
        jasperFile = "";
    }

    public void setJasperFile(String jasperFile) {
        this.jasperFile = jasperFile;
    }

    /**
     * Adds a parameter or overwrites an existing one, including the organisation values set in the
     * constructor.
     */
    public void setTemplateParam(Object key, Object value) {
        param.put(key, value);
    }

    /**
     * Looks the resource up through the system class loader and closes the stream in finally,
     * whether the fill succeeds or throws. A failed close is only logged at debug level, so the
     * fill's own result or exception is kept.
     */
    private JasperPrint fillFromClassPath(JRDataSource dataSource) throws JRException {
        InputStream in = ClassLoader.getSystemResourceAsStream(jasperFile);
        try {
            return JasperFillManager.fillReport(in, param, dataSource);
        } finally {
            // getSystemResourceAsStream returns null when the resource is not found, so close is
            // only called on a real stream.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.getLogger(getClass()).debug("Close compiled report stream failed", e);
                }
            }
        }
    }

    public boolean generateJPReport() {
        try {
            // The template is parsed and compiled again on every call; no compiled report is
            // reused.
            jasDesign = JRXmlLoader.load(new File(jasperFile));
            report = JasperCompileManager.compileReport(jasDesign);
            // JREmptyDataSource supplies a single record with no fields, so the template shows
            // only its parameters and static content.
            jp = JasperFillManager.fillReport(report, param, new JREmptyDataSource());
            return true;
        } catch (JRException e) {
            // Unlike the other methods, this one prints the stack trace instead of logging it.
            e.printStackTrace();
            return false;
        }
    }

    public boolean generateJPReportWithJasperFile() {
        try {
            jp = fillFromClassPath(new JREmptyDataSource());
            return true;
        } catch (JRException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean generateJPReport(JRDataSource jrDataSource) {
        try {
            jasDesign = JRXmlLoader.load(new File(jasperFile));
            report = JasperCompileManager.compileReport(jasDesign);
            jp = JasperFillManager.fillReport(report, param, jrDataSource);
            return true;
        } catch (JRException e) {
            Logger.getLogger(getClass()).debug("Generate JR report have a something wrong with data source", e);
            return false;
        }
    }

    public boolean generateJPReportWithJasperFile(JRDataSource jrDataSource) {
        try {
            jp = fillFromClassPath(jrDataSource);
            return true;
        } catch (JRException e) {
            Logger.getLogger(getClass()).debug("Generate JR report have a something wrong with data source", e);
            return false;
        }
    }

    /**
     * Nothing in this method closes the result set; the caller keeps it.
     */
    public boolean generateJPReport(ResultSet resultSet) {
        try {
            jasDesign = JRXmlLoader.load(new File(jasperFile));
            report = JasperCompileManager.compileReport(jasDesign);
            jp = JasperFillManager.fillReport(report, param, new JRResultSetDataSource(resultSet));
            return true;
        } catch (JRException e) {
            Logger.getLogger(getClass()).debug("Generate JR report have a something wrong with result set", e);
            return false;
        }
    }

    public boolean generateJPReportWithJasperFile(ResultSet resultSet) {
        try {
            jp = fillFromClassPath(new JRResultSetDataSource(resultSet));
            return true;
        } catch (JRException e) {
            Logger.getLogger(getClass()).debug("Generate JR report have a something wrong with result set", e);
            return false;
        }
    }

    public boolean generateJPReport(Object[] beanArray) {
        try {
            jasDesign = JRXmlLoader.load(new File(jasperFile));
            report = JasperCompileManager.compileReport(jasDesign);
            jp = JasperFillManager.fillReport(report, param, new JRBeanArrayDataSource(beanArray));
            return true;
        } catch (JRException e) {
            Logger.getLogger(getClass()).debug("Generate JR report have a something wrong with bean array", e);
            return false;
        }
    }

    public boolean generateJPReportWithJasperFile(Object[] beanArray) {
        try {
            jp = fillFromClassPath(new JRBeanArrayDataSource(beanArray));
            return true;
        } catch (JRException e) {
            Logger.getLogger(getClass()).debug("Generate JR report have a something wrong with bean array", e);
            return false;
        }
    }

    /**
     * Here return true follows the try block, which gives the same result as returning inside it.
     */
    public boolean generateJPReport(Collection beanCollection) {
        try {
            jasDesign = JRXmlLoader.load(new File(jasperFile));
            report = JasperCompileManager.compileReport(jasDesign);
            jp = JasperFillManager.fillReport(report, param, new JRBeanCollectionDataSource(beanCollection));
        } catch (JRException e) {
            Logger.getLogger(getClass()).debug("Generate JR report have a something wrong with bean collection", e);
            return false;
        }
        return true;
    }

    public boolean generateJPReportWithJasperFile(Collection beanCollection) {
        try {
            jp = fillFromClassPath(new JRBeanCollectionDataSource(beanCollection));
        } catch (JRException e) {
            Logger.getLogger(getClass()).debug("Generate JR report have a something wrong with bean collection", e);
            return false;
        }
        return true;
    }

    /**
     * TableJRDataSource serves header text through fields h0, h1, … and cell text through fields
     * named by column number.
     */
    public boolean generateJPReportWithJasperFile(Table table) {
        try {
            jp = fillFromClassPath(new TableJRDataSource(table));
            return true;
        } catch (JRException e) {
            Logger.getLogger(getClass()).debug("Generate JR report have a something wrong with data table jr data source",
                    e);
            return false;
        }
    }

    public boolean generateJPReport(Table table) {
        
        try {
            jasDesign = JRXmlLoader.load(new File(jasperFile));
            report = JasperCompileManager.compileReport(jasDesign);
            jp = JasperFillManager.fillReport(report, param, new TableJRDataSource(table));
            return true;
        } catch (JRException e) {
            Logger.getLogger(getClass()).debug("Generate JR report have a something wrong with data table jrxml", e);
            return false;
        }
    }

    /**
     * TableWithNameJRDataSource matches field names against column header text rather than column
     * positions.
     */
    public boolean generateJPReportWithName(Table table) {
        try {
            jasDesign = JRXmlLoader.load(new File(jasperFile));
            report = JasperCompileManager.compileReport(jasDesign);
            jp = JasperFillManager.fillReport(report, param, new TableWithNameJRDataSource(table));
            return true;
        } catch (JRException e) {
            Logger.getLogger(getClass()).debug("Generate JR report have a something wrong with table", e);
            return false;
        }
    }

    /**
     * Only checked rows are reported. A failure here is logged at error level, while the
     * class-path variant logs at debug.
     */
    public boolean generateJPReportFromCheckTable(Table table) {
        try {
            jasDesign = JRXmlLoader.load(new File(jasperFile));
            report = JasperCompileManager.compileReport(jasDesign);
            jp = JasperFillManager.fillReport(report, param, new CheckTableJRDataSource(table));
            return true;
        } catch (JRException e) {
            Logger.getLogger(getClass()).error("Generate JR report have a something wrong with check table", e);
            return false;
        }
    }

    public boolean generateJPReportFromCheckTableWithJasperFile(Table table) {
        try {
            jp = fillFromClassPath(new CheckTableJRDataSource(table));
            return true;
        } catch (JRException e) {
            Logger.getLogger(getClass()).debug("Generate JR report have a something wrong with check table", e);
            return false;
        }
    }

    /**
     * Gives one record per label, with the fields "label" and "value".
     */
    public boolean generateJPReport(String[] labelList, String[] valueList) {
        try {
            jasDesign = JRXmlLoader.load(new File(jasperFile));
            report = JasperCompileManager.compileReport(jasDesign);
            jp = JasperFillManager.fillReport(report, param, new LabelAndValueJRDataSource(labelList, valueList));
            return true;
        } catch (JRException e) {
            Logger.getLogger(getClass()).debug("Generate JR report have a something wrong with string list", e);
            return false;
        }
    }

    public boolean generateJPReportWithJasperFile(String[] labelList, String[] valueList) {
        try {
            jp = fillFromClassPath(new LabelAndValueJRDataSource(labelList, valueList));
            return true;
        } catch (JRException e) {
            Logger.getLogger(getClass()).debug("Generate JR report have a something wrong with string list", e);
            return false;
        }
    }

    /**
     * Does nothing when no report has been filled yet. If a later generate call failed, it shows
     * the print from the earlier successful call.
     */
    public void showReportDlg(Shell parent) {
        if (jp != null) {
            ReportDialog rptDlg = new ReportDialog(parent, jp);
            rptDlg.open();
        }
    }
}
