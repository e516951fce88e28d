// Stand-in for the Open Measurement SDK's service script (omsdk-v1.js), outside code: the app reads it and hands it to the measurement SDK stand-in; it holds no script.
