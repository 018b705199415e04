/*
 * Command-line entry that either collects connection and report settings from the console and
 * saves them, or runs report population jobs. In exec mode, main loads a mapping from report name
 * to class into the shared IAppContacts.REPORT_CLASSES properties, then calls executeReport for
 * one named report or for every configured report parameter. executeReport builds the mapped class
 * by reflection, resolves the report's parameter and its two connections from
 * ConfigurationService, and hands them to executeAndPopulate. In config mode, setupConfigure
 * builds connection and parameter lists from console input and passes both to ConfigurationService
 * for storing.
 */
package com.quanotro.datamart.main;

import com.quanotro.datamart.exception.DataMartException;
import com.quanotro.datamart.jaxb.ConnectionType;
import com.quanotro.datamart.jaxb.ConnectionTypeType;
import com.quanotro.datamart.jaxb.ConnectionsType;
import com.quanotro.datamart.jaxb.DbVendorType;
import com.quanotro.datamart.jaxb.ReportParameterType;
import com.quanotro.datamart.jaxb.ReportParametersType;
import com.quanotro.datamart.service.ConfigurationService;
import com.quanotro.datamart.service.ReportPopulationService;
import com.quanotro.datamart.util.IAppContacts;
import com.quanotro.datamart.util.security.BlowfishUtil;

import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;

/**
 * Entry point for Populate DataMart project.
 * 
 */
public class DataMartMain {

    public static final Logger LOG = Logger.getLogger(DataMartMain.class);

    public static void main(String[] args) {
        // The first argument picks the mode, matched after trimming and ignoring case, so " EXEC "
        // runs exec mode; any other value, or no argument at all, only logs the usage line.
        if (args.length > 0) {
            if (("config").equalsIgnoreCase(args[0].trim())) {
                setupConfigure();
            } else if (("exec").equalsIgnoreCase(args[0].trim())) {
                // The mapping has to be loaded before any lookup below, and the path is relative
                // to the working directory. A missing or unreadable file is only logged and
                // printed, and the lookups below still run against the map as it stands.
                try (FileInputStream mapping = new FileInputStream(new File("config/report-class-mapping.properties"))) {
                	// Load All Reports with Their Corresponding Service Classes
                    IAppContacts.REPORT_CLASSES.load(mapping);
                }catch (FileNotFoundException e) {
                	LOG.error(e.getMessage(), e);
			        System.err.println("Error occured: " + e.getMessage());
				} catch (IOException e) {
                	LOG.error(e.getMessage(), e);
			        System.err.println("Error occured: " + e.getMessage());
				}                
                // Two arguments run the single report named by the second; one argument runs every
                // report parameter in the configuration; more than two only logs usage.
                if (args.length == 2) {
                    String chartName = args[1].trim();
                    String className = null;
                    // The chart name must be a key of the mapping, compared exactly after
                    // trimming; an unknown name is logged and main returns without running
                    // anything.
                    if (IAppContacts.REPORT_CLASSES.containsKey(chartName)) {
                        className = (String) IAppContacts.REPORT_CLASSES.get(chartName);
                    } else {
                        LOG.info("Chart not found.");
                        return;                        
                    }
                    try {
						executeReport(chartName, className);
					} catch (DataMartException e) {
                        LOG.error("DataMartException :" + e.getMessage(), e);
                        System.err.println("Error occured: " + e.getMessage());
					}
                } else if (args.length == 1) {
					// Each configured parameter name is looked up in the mapping, and names
					// without a mapped class are logged and skipped.
					Iterator<ReportParameterType> params = ConfigurationService.getInstance().getParameters().iterator();
					while(params.hasNext()){
						String param_name = params.next().getName();
						if (!IAppContacts.REPORT_CLASSES.containsKey(param_name)) {
							LOG.info("Chart not found: " + param_name);
							continue;
						}
						// A failing report is logged and printed and the loop moves on, so one
						// failing report does not stop the ones after it.
						try{
							executeReport(param_name, (String) IAppContacts.REPORT_CLASSES.get(param_name));
						}catch(DataMartException de){
							LOG.error("DatamartException while executing Report:" + de.getMessage(), de);
					        System.err.println("Error occured: " + de.getMessage());
						}
					}
				} else {
                    LOG.info("Usage: java -jar populate_datamart.jar exec <chart name> \n java -jar populate_datamart.jar config");
                    return;  
                }
            } else {
                LOG.info("Usage: java -jar populate_datamart.jar exec <chart name> \n java -jar populate_datamart.jar config");
            }
        } else {
            LOG.info("Usage: java -jar populate_datamart.jar exec <chart name> \n java -jar populate_datamart.jar config");
        }

    }

    /**
     * @param reportName
     * @throws DataMartException
     */
    private static void executeReport( String reportName, String className)
            throws DataMartException {
        LOG.info("Starting Report Execution");
        try {            
            // The mapped class is built through its no-argument constructor and cast to
            // ReportPopulationService; because this happens before the parameter lookup, an
            // unloadable class name fails even when the report has no parameter.
            ReportPopulationService reportService = (ReportPopulationService) Class.forName(className).newInstance();
            ReportParameterType param = ConfigurationService.getInstance().getParameter(reportName);
            // A report with a mapped class but no configured parameter stops here as a
            // configuration error; this DataMartException passes through the catch clauses below
            // unchanged.
            if (param == null) {
                throw new DataMartException(DataMartException.ERR_TYP_CONFIG_ERR, "Report parameter not found: " + reportName);
            }
            ConnectionType martConnection = ConfigurationService.getInstance().getConnection(param.getMartConnectionName());
            ConnectionType queryConnection = ConfigurationService.getInstance().getConnection(param.getQueryConnectionName());
            // Both the mart and query connection names must resolve; if either is missing the run
            // ends before any population starts.
            if (martConnection == null || queryConnection == null) {
                throw new DataMartException(DataMartException.ERR_TYP_CONFIG_ERR, "Connection not found for report: " + reportName);
            }
            // Population receives the mart connection first, then the query connection, then the
            // report configuration ID taken from the parameter.
            reportService.executeAndPopulate(martConnection, queryConnection, param.getReportConfigId());
        }catch (ClassNotFoundException e) {
           throw new DataMartException( DataMartException.ERR_TYP_SYS_ERR, e.getMessage(), e);
        } catch (InstantiationException e) {
        	throw new DataMartException( DataMartException.ERR_TYP_SYS_ERR, e.getMessage(), e);
        } catch (IllegalAccessException e) {
        	throw new DataMartException( DataMartException.ERR_TYP_SYS_ERR, e.getMessage(), e);
        } 
    }

    /**
     * Collects configuration information from the user and writes to the
     * configuration file. Accepts information for both connections and report
     * parameters.
     */
    private static void setupConfigure() {

        // Entries gathered in this session go into these new lists, and these lists alone are
        // handed to upsertConfiguration at the end.
        ConnectionsType connections = new ConnectionsType();
        ReportParametersType parameters = new ReportParametersType();

        ConnectionType connection = null;
        ReportParameterType parameter = null;
        BlowfishUtil fishUtil = new BlowfishUtil();

        Console console = System.console();

        String choiceStr = null;
        String valueStr = null;
        System.out.println("\n");
        System.out.println("**** About to reconfigure Informatica MDM Datamart Population Utility ****");
        System.out.println("==========================================================================");
        System.out.println("\n");
        // The menu repeats until an entry is finished with Y or Q is chosen; an unrecognised
        // choice just shows the menu again.
        while (true) {
            choiceStr = console.readLine("Configure Connection (C) OR Report Parameter (P) OR Quit(Q): ");

            if (("C").equalsIgnoreCase(choiceStr)) {
                connection = new ConnectionType();

                // A continue in either branch drops the entry being built and returns to the menu,
                // while entries already added to the lists are kept.
                valueStr = console.readLine("Please enter the Connection Name: ").trim();
                if (valueStr == null || valueStr.length() == 0) {
                    LOG.error("NULL name not allowed");
                    continue;
                }
                connection.setName(valueStr);

                // An empty answer defaults to DB; a value that fromValue rejects is reported and
                // the connection is dropped.
                valueStr = console.readLine("Please enter the type of Connection [DB]: ");
                if (valueStr == null || valueStr.length() == 0) {
                    valueStr = "DB";
                }
                try{
                	connection.setType(ConnectionTypeType.fromValue(valueStr));
                } catch (Exception e) {
                	LOG.error("Unsupported type: "+ valueStr);
			        System.err.println("Error occured: " + e.getMessage());
			        continue;
                }
                // The vendor is asked for only when the type is DB, and an empty answer defaults
                // to Oracle.
                if (ConnectionTypeType.DB == connection.getType()) {
                    valueStr = console.readLine("Please enter the Database Vendor [Oracle, DB2] default is Oracle: ");
                    if (valueStr == null || valueStr.length() == 0) {
                        valueStr = "Oracle";
                    }
                    try {
                    	connection.setDbVendor(DbVendorType.fromValue(valueStr));
                    } catch (Exception e) {
                    	LOG.error("Unsupported vendor: "+ valueStr);
				        System.err.println("Error occured: " + e.getMessage());
				        continue;
                    }
                }
                valueStr = console.readLine("Please enter the DB User: ").trim();
                connection.setUser(valueStr);

                // readPassword reads without echoing, and the password is stored only in the form
                // returned by BlowfishUtil.encrypt; if encryption throws, the connection is
                // dropped.
                valueStr = new String(console.readPassword("Please enter the Password: "));
                try {
					connection.setPassword(fishUtil.encrypt(valueStr));
				} catch (Exception e) {
					 LOG.error(e.getMessage(), e.getCause());
				     System.err.println("Error occured: " + e.getMessage());
				     continue;
				}

                // Token, host, port and database name are stored as typed, without trimming or
                // checks, and may be empty.
                valueStr = console.readLine("Please enter the Token: ");
                connection.setToken(valueStr);

                valueStr = console.readLine("Please enter the Hostname: ");
                connection.setUrl(valueStr);

                valueStr = console.readLine("Please enter the Port: ");
                connection.setPort(valueStr);

                valueStr = console.readLine("Please enter the Database Name: ");
                connection.setDatabaseName(valueStr);

                // The connection joins the list only after every prompt has been answered.
                connections.getConnection().add(connection);

                // Only Y, in any case, ends the session and saves; any other answer returns to the
                // menu for another entry.
                valueStr = console.readLine("Finished configuration? (Y/N): ").trim();
                if (!("Y").equalsIgnoreCase(valueStr)) {
                    continue;                    
                } else {
                	break;
                }
                
            } else if (("P").equalsIgnoreCase(choiceStr)) {
            	
                parameter = new ReportParameterType();

                // Every report field is required, and an empty answer drops the parameter and
                // returns to the menu.
                valueStr = console.readLine("Please enter the Report Name: ").trim();
                if (valueStr == null || valueStr.length() == 0) {
                    LOG.error("NULL name not allowed");
                    continue;
                }
                parameter.setName(valueStr);

                valueStr = console.readLine("Please enter the Report Configuration ID: ").trim();
                if (valueStr == null || valueStr.length() == 0) {
                    LOG.error("NULL ID not allowed");
                    continue;
                }
                parameter.setReportConfigId(valueStr);

                // The connection names are not checked against the connections list here;
                // executeReport later raises a configuration error if either one does not resolve.
                valueStr = console.readLine("Please enter the Mart Connection Name: ").trim();
                if (valueStr == null || valueStr.length() == 0) {
                    LOG.error("NULL name not allowed");
                    continue;
                }
                parameter.setMartConnectionName(valueStr);

                valueStr = console.readLine("Please enter the Query Connection Name: ").trim();
                if (valueStr == null || valueStr.length() == 0) {
                    LOG.error("NULL name not allowed");
                    continue;
                }
                parameter.setQueryConnectionName(valueStr);

                parameters.getReportParameter().add(parameter);

                valueStr = console.readLine("Finished configuration? (Y/N): ").trim();
                if (!("Y").equalsIgnoreCase(valueStr)) {
                    continue;                    
                } else {
                	break;
                }

            } else if (("Q").equalsIgnoreCase(choiceStr)) {
                // Only D, in any case, returns without saving; any other answer, including an
                // empty one, falls through to save what was collected, even if both lists are
                // empty.
                valueStr = console.readLine("Save OR Discard? (S/D): ");
                if (("D").equalsIgnoreCase(valueStr)) {
                    return; // Return silently without saving
                } else {
                	// break the while(true) to save the configuration information and then return from Setup Configure
                	break;
                }
            }
        }

        try {
            // Both lists are passed in one call; a JAXBException is only printed, so the method
            // returns normally either way.
            ConfigurationService.getInstance().upsertConfiguration(connections,
				parameters);
        } catch (JAXBException e) {
            System.err.println("Error occured: " + e);
        }

    }

}
