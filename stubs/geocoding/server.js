// Stand-in for the geocoding web service that ManualLocationActivity asks, for tests and local
// runs only: GET /maps/api/geocode/json?address=... answers from the places of the npm package
// country-state-city. It speaks HTTPS with a self-signed certificate for localhost, made at start
// in tls/ together with tls/truststore.p12 (password changeit), which lets a JVM trust it.
// Port: GEOCODING_PORT, 8443 by default. key, sensor and language are ignored.
const https = require('https');
const fs = require('fs');
const path = require('path');
const { execFileSync } = require('child_process');
const { City, State, Country } = require('country-state-city');

const port = Number(process.env.GEOCODING_PORT || 8443);
const tls = path.join(__dirname, 'tls');
const key = path.join(tls, 'key.pem');
const cert = path.join(tls, 'cert.pem');
const store = path.join(tls, 'truststore.p12');

fs.mkdirSync(tls, { recursive: true });
fs.rmSync(store, { force: true });
execFileSync('openssl', ['req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '30', '-subj', '/CN=localhost',
    '-addext', 'subjectAltName=DNS:localhost', '-keyout', key, '-out', cert], { stdio: 'ignore' });
execFileSync('keytool', ['-importcert', '-noprompt', '-alias', 'geocoding', '-file', cert,
    '-keystore', store, '-storetype', 'PKCS12', '-storepass', 'changeit'], { stdio: 'ignore' });

const cities = City.getAllCities();

// "Milan, Lombardy, Italy": the name before the first comma, each further part its region or country
function lookup(address) {
  const parts = address.split(',').map((part) => part.trim().toLowerCase());
  const results = [];
  for (const city of cities) {
    if (city.name.toLowerCase() !== parts[0]) continue;
    const state = State.getStateByCodeAndCountry(city.stateCode, city.countryCode);
    const country = Country.getCountryByCode(city.countryCode);
    const names = [city.name, state && state.name, country && country.name].filter(Boolean);
    const regions = names.slice(1).map((name) => name.toLowerCase());
    if (parts.slice(1).every((part) => regions.includes(part))) {
      results.push({
        formatted_address: names.join(', '),
        geometry: { location: { lat: Number(city.latitude), lng: Number(city.longitude) } },
      });
    }
  }
  return results;
}

https.createServer({ key: fs.readFileSync(key), cert: fs.readFileSync(cert) }, (req, res) => {
  const url = new URL(req.url, 'https://localhost');
  if (req.method !== 'GET' || url.pathname !== '/maps/api/geocode/json') {
    res.writeHead(404).end();
    return;
  }
  const address = (url.searchParams.get('address') || '').trim();
  const results = address ? lookup(address) : [];
  const status = !address ? 'INVALID_REQUEST' : results.length ? 'OK' : 'ZERO_RESULTS';
  console.log(`GET ${url.pathname} address=${address} -> ${status} (${results.length})`);
  res.writeHead(200, { 'Content-Type': 'application/json; charset=UTF-8' });
  res.end(JSON.stringify({ results, status }));
}).listen(port, () => console.log(`geocoding stub on https://localhost:${port}`));
