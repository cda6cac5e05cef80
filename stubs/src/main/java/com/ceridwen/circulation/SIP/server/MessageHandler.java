/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. What an ACS answers to each SC request; SocketDaemon calls the
 * method for the request's type and sends back what it returns (nothing for null).
 */
package com.ceridwen.circulation.SIP.server;

import com.ceridwen.circulation.SIP.messages.ACSStatus;
import com.ceridwen.circulation.SIP.messages.BlockPatron;
import com.ceridwen.circulation.SIP.messages.CheckIn;
import com.ceridwen.circulation.SIP.messages.CheckInResponse;
import com.ceridwen.circulation.SIP.messages.CheckOut;
import com.ceridwen.circulation.SIP.messages.CheckOutResponse;
import com.ceridwen.circulation.SIP.messages.EndPatronSession;
import com.ceridwen.circulation.SIP.messages.EndSessionResponse;
import com.ceridwen.circulation.SIP.messages.FeePaid;
import com.ceridwen.circulation.SIP.messages.FeePaidResponse;
import com.ceridwen.circulation.SIP.messages.Hold;
import com.ceridwen.circulation.SIP.messages.HoldResponse;
import com.ceridwen.circulation.SIP.messages.ItemInformation;
import com.ceridwen.circulation.SIP.messages.ItemInformationResponse;
import com.ceridwen.circulation.SIP.messages.ItemStatusUpdate;
import com.ceridwen.circulation.SIP.messages.ItemStatusUpdateResponse;
import com.ceridwen.circulation.SIP.messages.Login;
import com.ceridwen.circulation.SIP.messages.LoginResponse;
import com.ceridwen.circulation.SIP.messages.PatronEnable;
import com.ceridwen.circulation.SIP.messages.PatronEnableResponse;
import com.ceridwen.circulation.SIP.messages.PatronInformation;
import com.ceridwen.circulation.SIP.messages.PatronInformationResponse;
import com.ceridwen.circulation.SIP.messages.PatronStatusRequest;
import com.ceridwen.circulation.SIP.messages.PatronStatusResponse;
import com.ceridwen.circulation.SIP.messages.Renew;
import com.ceridwen.circulation.SIP.messages.RenewAll;
import com.ceridwen.circulation.SIP.messages.RenewAllResponse;
import com.ceridwen.circulation.SIP.messages.RenewResponse;
import com.ceridwen.circulation.SIP.messages.SCStatus;

public interface MessageHandler {

    PatronStatusResponse PatronStatus(PatronStatusRequest msg);

    CheckOutResponse CheckOut(CheckOut msg);

    CheckInResponse CheckIn(CheckIn msg);

    ACSStatus Status(SCStatus msg);

    LoginResponse Login(Login msg);

    PatronInformationResponse PatronInformation(PatronInformation msg);

    EndSessionResponse EndPatronSession(EndPatronSession msg);

    FeePaidResponse FeePaid(FeePaid msg);

    ItemInformationResponse ItemInformation(ItemInformation msg);

    ItemStatusUpdateResponse ItemStatusUpdate(ItemStatusUpdate msg);

    PatronEnableResponse PatronEnable(PatronEnable msg);

    HoldResponse Hold(Hold msg);

    RenewResponse Renew(Renew msg);

    RenewAllResponse RenewAll(RenewAll msg);

    PatronStatusResponse BlockPatron(BlockPatron msg);
}
