package com.quanotro.datamart.service;

import com.quanotro.datamart.jaxb.Configuration;
import com.quanotro.datamart.jaxb.ConnectionType;
import com.quanotro.datamart.jaxb.ConnectionsType;
import com.quanotro.datamart.jaxb.ReportParameterType;
import com.quanotro.datamart.jaxb.ReportParametersType;
import com.quanotro.datamart.util.security.BlowfishUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

/**
 * This acts as a wrapper over mart-population-config.xml
 */
public class ConfigurationService {

    private Configuration configuration = null;
    private BlowfishUtil fishUtil = null;
    /* connections whose password getConnection has already decrypted */
    private final Set<ConnectionType> decrypted = new HashSet<>();
    /*
     * property to hold an instance of the ConfigurationService. The properties settings will be read in the static
     * method getInstance()
     */
    private static ConfigurationService object = null;

    private static final Logger LOG = Logger.getLogger(ConfigurationService.class);

    private ConfigurationService() {
    }

    public static synchronized ConfigurationService getInstance() {
        if (object == null) {

            // if the ConfigurationService object is null, the mart-population-config.xml file is parsed and
            // configuration object is created using JAXB API
            object = new ConfigurationService();
            try {

                // create JAXB context
                JAXBContext jc = JAXBContext.newInstance(Configuration.class);

                // create unmarshaller
                Unmarshaller unmarshaller = jc.createUnmarshaller();

                // parse mart-population-config.xml using unmarshaller
                object.configuration = (Configuration) unmarshaller.unmarshal(new File("config/mart-population-config.xml"));
                object.fishUtil = new BlowfishUtil();

            } catch (JAXBException | IllegalArgumentException e) {

                LOG.error(e.getMessage(), e);
                // not kept: the next call reads the file again
                ConfigurationService unread = object;
                object = null;
                return unread;
            }

        }
        return object;
    }

    public ReportParameterType getParameter(String chartName) {

        Iterator<ReportParameterType> iter = configuration.getReportParameters().getReportParameter().iterator();
        ReportParameterType param = null;

        while (iter.hasNext()) {
            param = iter.next();
            if (chartName.equals(param.getName())) {
                break;
            }
            param = null;
        }
        return param;
    }

    public List<ReportParameterType> getParameters() {
        return configuration.getReportParameters().getReportParameter();
    }

    public ConnectionType getConnection(String connectionName) {

        LOG.info("getting connection of name:" + connectionName);
        Iterator<ConnectionType> iter = configuration.getConnections().getConnection().iterator();
        ConnectionType param = null;

        while (iter.hasNext()) {
            param = iter.next();
            if (connectionName.equals(param.getName())) {
                break;
            }
            param = null;
        }

        // decrypt the password
        if (param != null && decrypted.add(param)) {
            String password = null;
            try {
                password = fishUtil.decrypt(param.getPassword());

            } catch (Exception e) {

                LOG.error(e.getMessage());
                LOG.warn("Password decryption failed...will try plaintext password");

            } finally {
                if (password == null) {
                    password = param.getPassword(); // Plain Text password
                }
                param.setPassword(password);
            }

        }

        return param;
    }

    // This code for making changes to configuration file

    public void upsertConfiguration(ConnectionsType connections, ReportParametersType parameters) throws JAXBException {

        LOG.info("Making changes to configuration file");

        JAXBContext jc = null;
        Unmarshaller unmarshaller = null;
        Marshaller marshaller = null;

        try {
            jc = JAXBContext.newInstance("com.quanotro.datamart.jaxb");

            // create unmarshaller
            unmarshaller = jc.createUnmarshaller();

            // create marshaller
            marshaller = jc.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

        } catch (JAXBException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        }
        Configuration configElement = null;

        try {

            File configFile = new File("config/mart-population-config.xml");
            Iterator<ConnectionType> currConnIter = null;
            Iterator<ConnectionType> inputConnIter = connections.getConnection().iterator();
            Iterator<ReportParameterType> currParamIter = null;
            Iterator<ReportParameterType> inputParamIter = parameters.getReportParameter().iterator();

            if (configFile.exists()) {
                // if file exist unmarshall from File object
                configElement = (Configuration) unmarshaller.unmarshal(configFile);
            }

            // Avoid duplicates - remove the ones with same names
            // removing them right here will help in addAll operation easy later

            ConnectionType inputConn = null;
            ConnectionType currConn = null;

            // remove old connections, if they have same name
            while (inputConnIter.hasNext()) {
                inputConn = inputConnIter.next();
                // scan all current connections again for each input connection
                if (configElement != null) {
                    currConnIter = configElement.getConnections().getConnection().iterator();
                }
                while (currConnIter != null && currConnIter.hasNext()) {
                    currConn = currConnIter.next();
                    if (inputConn.getName().equals(currConn.getName())) {

                        // remove the older one here
                        currConnIter.remove();
                    }
                }
            }

            ReportParameterType inputParam = null;
            ReportParameterType currParam = null;

            // remove old report params, if they have same name
            while (inputParamIter.hasNext()) {
                inputParam = inputParamIter.next();
                // scan all current report params again for each input param
                if (configElement != null) {
                    currParamIter = configElement.getReportParameters().getReportParameter().iterator();
                }
                while (currParamIter != null && currParamIter.hasNext()) {
                    currParam = currParamIter.next();
                    if (inputParam.getName().equals(currParam.getName())) {

                        // remove the older one here
                        currParamIter.remove();
                    }
                }
            }

            // file does not exist,just marshal connections and parameters to the configfile
            if (configElement == null) {
                configElement = new Configuration();
                configElement.setConnections(connections);
                configElement.setReportParameters(parameters);

            } else {

                // file exists, older connections,parameters with same name are already removed, append the new connections, parameters
                configElement.getConnections().getConnection().addAll(connections.getConnection());
                configElement.getReportParameters().getReportParameter().addAll(parameters.getReportParameter());

            }

            // marshal from configuration element
            marshaller.marshal(configElement, new File("config/mart-population-config.xml"));

        } catch (JAXBException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        }

    }

}
